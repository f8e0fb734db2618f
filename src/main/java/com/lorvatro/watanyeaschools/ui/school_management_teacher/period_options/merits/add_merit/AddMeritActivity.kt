/*
 * Reads the class, group, date and operation from the intent in onCreate; in edit mode it also
 * fills the target kind, target, merit type, reason and date from the old merit. The radio
 * listeners reset the state that depends on them and ask the presenter again. The presenter
 * answers through showStudents, showColoredGroups and showMeritsReasons, which refill targets and
 * reasons. The save button runs checkValidation and only then calls addMerit or editMerit, with
 * the merit sent as "+1" or "-1".
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Reason
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherResponse
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.add_merit_teacher.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Gives a merit (+1) or a demerit (-1) with a reason of that kind and a date, to students or to a
 * coloured group of the class. On add several students may be picked; an edit has one target.
 */
class AddMeritActivity : BaseActivity<AddMeritPresenter>(), AddMeritView {

    /**
     * These strings are sent to the presenter as ref and compared with the old merit's ref in edit
     * mode.
     */
    companion object {
        const val STUDENT_REF = "Student"
        const val COLORED_GROUP_REF = "ColorGroup"
    }

    var _class: Class? = null
    var groupId: Long? = null
    var date: String? = null
    var oldMerit: MeritsTeacherResponse.Data? = null

    /**
     * Picks which list loadTargets asks for and which title the picker dialog shows.
     */
    var ref = STUDENT_REF
    /**
     * 1 for a merit (+1), 2 for a demerit (-1); the reasons are loaded for this type.
     */
    var meritType = 1
    /**
     * Holds the students or groups of the current ref. It is replaced only by showStudents or
     * showColoredGroups, and emptied when ref changes.
     */
    var targets: List<IdName> = listOf()
    /**
     * In add mode this can hold several ids. In edit mode it holds at most one, and only the first
     * is sent.
     */
    var selectedIds = mutableListOf<Long>()
    /**
     * Kept in the same order as the titles given to the drop-down adapter, so a drop-down position
     * indexes this list.
     */
    var reasons: List<Reason> = listOf()
    var selectedReason: Reason? = null

    /**
     * Locale.ENGLISH keeps the digits of the sent date ASCII whatever language the app uses.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    override fun instantiatePresenter(): AddMeritPresenter {
        return AddMeritPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    /**
     * Any other operation value, or none at all, puts the screen in edit mode.
     */
    private fun isAdd() = intent?.extras?.getString("operation") == "add"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_merit_teacher)
        setStatusBarColor()

        _class = intent?.extras?.getSerializable("class") as? Class
        // 0 means no group was passed
        groupId = intent?.extras?.getLong("groupId").takeIf { it != 0L }
        date = intent?.extras?.getString("date")

        if (isAdd()) {
            titleTV?.text = getString(R.string.add_merit)
            dateBtn?.text = date ?: ""
        } else {
            titleTV?.text = getString(R.string.edit_merit)
            addBtn?.text = getString(R.string.save)
            oldMerit = intent?.extras?.getSerializable("merit") as? MeritsTeacherResponse.Data
            ref = oldMerit?.ref ?: STUDENT_REF
            oldMerit?.ref_id?.let { selectedIds.add(it) }
            // For example " -1" trims to "-1", which gives 2. "+1", "1" or a missing merit give 1.
            meritType = if (oldMerit?.merit?.trim()?.startsWith("-") == true) 2 else 1
            selectedReason = oldMerit?.reason
            reasonATV?.setText(selectedReason?.title ?: "")
            dateBtn?.text = oldMerit?.date_at ?: date ?: ""
        }

        // The radios are checked before their listeners are attached, so this first check does not
        // clear the edit's preselected target or reason.
        refGroup?.check(if (ref == COLORED_GROUP_REF) R.id.coloredGroupRadio else R.id.studentsRadio)
        meritGroup?.check(if (meritType == 2) R.id.negativeRadio else R.id.positiveRadio)

        // Student and group ids are different sets, so the selection is dropped. The empty targets
        // list makes the picker show a toast until the new list arrives.
        refGroup?.setOnCheckedChangeListener { _, checkedId ->
            ref = if (checkedId == R.id.coloredGroupRadio) COLORED_GROUP_REF else STUDENT_REF
            selectedIds.clear()
            targets = listOf()
            showSelected()
            loadTargets()
        }
        // Reasons belong to one merit type, so the chosen reason is cleared and the list is
        // reloaded for the new type.
        meritGroup?.setOnCheckedChangeListener { _, checkedId ->
            meritType = if (checkedId == R.id.negativeRadio) 2 else 1
            selectedReason = null
            reasonATV?.setText("")
            presenter.getMeritsReasons(meritType)
        }

        selectBtn?.setOnClickListener { showTargetsDialog() }

        // An inputType of 0 gives no keyboard, so the field acts only as a drop-down. It opens on
        // touch once reasons are loaded.
        reasonATV?.threshold = 1
        reasonATV?.inputType = 0
        reasonATV?.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN && reasons.isNotEmpty())
                reasonATV?.showDropDown()
            return@setOnTouchListener v?.onTouchEvent(event) ?: true
        }
        reasonATV?.setOnItemClickListener { _, _, position, _ ->
            selectedReason = reasons[position]
            reasonATV?.error = null
        }

        dateBtn?.setOnClickListener { showDatePicker() }

        // The merit is sent as the string "+1" or "-1", taken from meritType.
        addBtn?.setOnClickListener {
            if (checkValidation()) {
                val merit = if (meritType == 2) "-1" else "+1"
                if (isAdd()) {
                    // checkValidation has already rejected a null reason id, so the !! holds on
                    // this path.
                    presenter.addMerit(
                        _class?.id, groupId, ref, selectedIds.toList(), merit,
                        selectedReason?.id!!, dateBtn?.text?.toString() ?: ""
                    )
                } else {
                    // If there is no old merit, its id falls back to 0. Only the single target
                    // chosen in edit mode is sent.
                    presenter.editMerit(
                        oldMerit?.id ?: 0, _class?.id, groupId, ref, selectedIds.firstOrNull(), merit,
                        selectedReason?.id!!, dateBtn?.text?.toString() ?: ""
                    )
                }
            }
        }

        backBtn?.setOnClickListener { finish() }
        // Retrying restarts the activity with the same intent, so every extra and every request is
        // loaded again.
        noInternetBtn?.setOnClickListener {
            finish()
            startActivity(intent)
        }

        loadTargets()
        presenter.getMeritsReasons(meritType)
    }

    private fun loadTargets() {
        // Groups are asked for by class only. Students are asked for by class and, when given,
        // group.
        if (ref == COLORED_GROUP_REF)
            presenter.getColoredGroups(_class?.id)
        else
            presenter.getStudents(_class?.id, groupId)
    }

    private fun showSelected() {
        // Only ids found in the current targets get a name. In edit mode the label stays empty
        // until showStudents or showColoredGroups arrives and calls this again.
        selectedTV?.text = targets.filter { it.id in selectedIds }.joinToString(", ") { it.name ?: "" }
        if (selectedIds.isNotEmpty()) selectedTV?.error = null
    }

    private fun showTargetsDialog() {
        // An empty list also covers the time before the presenter's reply arrives.
        if (targets.isEmpty()) {
            Toast.makeText(this, getString(R.string.merit_nothing_to_select), Toast.LENGTH_SHORT).show()
            return
        }
        val names = targets.map { it.name ?: "" }.toTypedArray()
        val builder = AlertDialog.Builder(this)
            .setTitle(if (ref == COLORED_GROUP_REF) R.string.merit_colored_group else R.string.students)
        // In add mode the multi-choice dialog edits selectedIds as boxes are ticked. The label is
        // refreshed on OK and on any dismiss.
        if (isAdd()) {
            val checked = BooleanArray(targets.size) { targets[it].id in selectedIds }
            builder.setMultiChoiceItems(names, checked) { _, which, isChecked ->
                val id = targets[which].id ?: return@setMultiChoiceItems
                if (isChecked) selectedIds.add(id) else selectedIds.remove(id)
            }
                .setPositiveButton(R.string.agree) { _, _ -> showSelected() }
                .setOnDismissListener { showSelected() }
        } else {
            // If no target matches the selection, indexOfFirst gives -1 and no item starts
            // checked. Picking an item replaces the selection and closes the dialog.
            builder.setSingleChoiceItems(names, targets.indexOfFirst { it.id in selectedIds }) { dialog, which ->
                selectedIds = listOfNotNull(targets[which].id).toMutableList()
                showSelected()
                dialog.dismiss()
            }
        }
        builder.show()
    }

    private fun showDatePicker() {
        val c = Calendar.getInstance()
        // The picker always opens on today, not on the date already in the button.
        DatePickerDialog(
            this,
            { _, year, monthOfYear, dayOfMonth ->
                dateBtn?.text = formatter.format(formatter.parse("$year-${monthOfYear + 1}-$dayOfMonth")!!)
                dateBtn?.error = null
            },
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Every field is checked rather than stopping at the first failure, so each empty one gets its
     * own error mark, followed by one toast.
     */
    private fun checkValidation(): Boolean {
        var valid = true
        if (selectedIds.isEmpty()) {
            selectedTV?.error = getString(R.string.empty_field)
            valid = false
        }
        if (selectedReason?.id == null) {
            reasonATV?.error = getString(R.string.empty_field)
            valid = false
        }
        if (dateBtn?.text.isNullOrEmpty()) {
            dateBtn?.error = getString(R.string.empty_field)
            valid = false
        }
        if (!valid)
            Toast.makeText(this, getString(R.string.complete_merit_data), Toast.LENGTH_SHORT).show()
        return valid
    }

    override fun showColoredGroups(data: List<IdName>?) {
        // A reply that arrives after the user switched to students is ignored, so it cannot
        // overwrite the other list.
        if (ref == COLORED_GROUP_REF) {
            targets = data ?: listOf()
            showSelected()
        }
    }

    override fun showStudents(data: List<IdName>?) {
        // Likewise a late student list is dropped once colored groups are chosen.
        if (ref != COLORED_GROUP_REF) {
            targets = data ?: listOf()
            showSelected()
        }
    }

    override fun showMeritsReasons(data: List<Reason>) {
        reasons = data
        reasonATV?.setAdapter(ATVAdapter(this, R.layout.drop_down_text, data.map { it.title ?: "" }))
    }

    override fun addMeritSuccess() {
        Toast.makeText(this, getString(R.string.completed_successfully), Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
    }

    /**
     * The form is hidden and only the retry view stays.
     */
    override fun showNetworkFailure() {
        Util.setViewVisibility(View.GONE, progressBar, containerLayout)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    /**
     * A server error keeps the form and its input, and shows a message dialog over it.
     */
    override fun showError() {
        Dialogs.showMsgDialog(this, getString(R.string.error_happened))
    }

    override fun showNoResult() {
    }
}
