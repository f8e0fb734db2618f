/*
 * Form screen whose presenter fetches classes, the subjects of a class and the students of a class
 * and subject, each into a list filled in place. The date and time pickers write their text
 * straight into the buttons, and save reads those texts back as the values. Saving validates the
 * form, then calls editHomework when an old homework with an id was loaded and addHomework
 * otherwise. Files come from the system chooser, PickiT resolves them to a path, and they are
 * added to attachmentsAdapter. The attachments of an edited homework are also handed to the
 * presenter. sendTo, from 1 to 3, drives the visibility of the students list and the selection
 * mode of StudentsAdapter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.adapters.AttachmentsAdapter
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources.StudentsAdapter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.HomeworkTeacherResponse
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.add_homework_teacher.*
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * Adds a homework ("operation" = "add") or edits the "homework" extra ("operation" = "edit"):
 * class, subject, title, publish/closing/due date and time, link, note, correction and degree,
 * who receives it, and attachments.
 */
class AddHomeworkActivity : BaseActivity<AddHomeworkPresenter>(), AddHomeworkView, PickiTCallbacks {

    /**
     * Created in onCreate; its temporary files are deleted on back press or on a final destroy.
     */
    private var pickiT: PickiT? = null
    /**
     * Held between onActivityResult and PickiTonCompleteListener, which passes it to the adapter
     * along with the resolved file.
     */
    private var uri: Uri? = null
    private val FILE_SELECT_CODE = 0

    private var oldHomework: HomeworkTeacherResponse.Data? = null
    private val classesList = ArrayList<IdName>()
    private val subjectsList = ArrayList<IdName>()
    private val studentsList = ArrayList<IdName>()
    private var classId: Long? = null
    private var subjectId: Long? = null
    /**
     * 1-based to match spinner position + 1; 1 hides the students list and sends no student ids.
     */
    private var sendTo = 1
    private var studentAdapter: StudentsAdapter? = null
    private var attachmentsAdapter: AttachmentsAdapter? = null
    private val attachmentsList = ArrayList<Attachment>()

    override fun instantiatePresenter(): AddHomeworkPresenter = AddHomeworkPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
        // Skipped while the activity is only being recreated for a configuration change.
        if (!isChangingConfigurations) pickiT?.deleteTemporaryFile()
    }

    override fun onBackPressed() {
        pickiT?.deleteTemporaryFile()
        super.onBackPressed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    private fun isEdit() = intent?.extras?.getString("operation") == "edit"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_homework_teacher)
        pickiT = PickiT(this, this, this)
        setStatusBarColor(R.color.white)

        attachmentsRecyclerView.layoutManager = LinearLayoutManager(this)
        attachmentsAdapter = AttachmentsAdapter(this, attachmentsList, false)
        attachmentsRecyclerView.adapter = attachmentsAdapter

        studentsRecyclerView.layoutManager = LinearLayoutManager(this)
        studentAdapter = StudentsAdapter(this, studentsList, ArrayList(), sendTo, null)
        studentsRecyclerView.adapter = studentAdapter

        // Runs before the spinner is set up, so setSelection below already uses the send_to of the
        // old homework.
        if (isEdit()) {
            titleTV.text = getString(R.string.edit_homework)
            addBtn.text = getString(R.string.save_homework)
            showOldData()
        } else {
            titleTV.text = getString(R.string.add_homework)
        }

        // A new class voids the subject and its students; subjects are fetched only when the
        // picked class has an id.
        setUpPicker(classATV, classesList) { position ->
            classId = classesList[position].id
            subjectId = null
            subjectATV.setText("", false)
            subjectsList.clear()
            studentsList.clear()
            studentAdapter?.notifyDataSetChanged()
            classId?.let { presenter.getTeacherSubjects(it) }
        }
        // Students depend on both class and subject, so they are loaded once a subject is picked.
        setUpPicker(subjectATV, subjectsList) { position ->
            subjectId = subjectsList[position].id
            loadStudents()
        }

        publishDateBtn.setOnClickListener { pickDate(publishDateBtn) }
        closingDateBtn.setOnClickListener { pickDate(closingDateBtn) }
        dueDateBtn.setOnClickListener { pickDate(dueDateBtn) }
        publishTimeBtn.setOnClickListener { pickTime(publishTimeBtn) }
        closingTimeBtn.setOnClickListener { pickTime(closingTimeBtn) }
        dueTimeBtn.setOnClickListener { pickTime(dueTimeBtn) }

        sendToSpinner.adapter = ArrayAdapter(this, R.layout.drop_down_text, resources.getStringArray(R.array.sendToType))
        // Spinner position is sendTo - 1.
        sendToSpinner.setSelection(sendTo - 1)
        showStudentsList()
        sendToSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only a real change of type resets the student selection. A report of the
                // position already held, as for the selection set above, only refreshes
                // visibility, which keeps the students loaded from the old homework.
                if (position + 1 != sendTo) {
                    sendTo = position + 1
                    studentAdapter?.sendTo = sendTo
                    studentAdapter?.selectedStudents = ArrayList()
                    studentAdapter?.notifyDataSetChanged()
                }
                showStudentsList()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        attachmentBtn.setOnClickListener {
            // The chooser opens only when both permission checks return true.
            if (Util.checkReadPermission(this) && Util.checkWritePermission(this)) showFileChooser()
        }

        addBtn.setOnClickListener {
            if (checkValidation()) save()
        }
        backBtn.setOnClickListener { finish() }
        // Restarts with the same intent, so the operation and homework extras survive.
        noInternetBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }

        presenter.getTeacherClasses()
    }

    private fun showOldData() {
        // Without a readable "homework" extra this returns early and oldHomework stays null, so
        // save goes down the add path.
        val old = intent?.extras?.getSerializable("homework") as? HomeworkTeacherResponse.Data ?: return
        oldHomework = old
        classId = old._class?.id
        subjectId = old.subject?.id
        classATV.setText(old._class?.name ?: "", false)
        subjectATV.setText(old.subject?.name ?: "", false)
        titleET.setText(old.title)
        publishDateBtn.text = old.publish_date
        publishTimeBtn.text = old.publish_time
        closingDateBtn.text = old.closing_date
        closingTimeBtn.text = old.closing_time
        dueDateBtn.text = old.due_date
        dueTimeBtn.text = old.due_time
        hyperLinkET.setText(old.hyper_link)
        notesEt.setText(old.note)
        correctionCB.isChecked = old.correction == 1
        degreeET.setText(old.total_degree)
        // A missing send_to or an id outside 1..3 falls back to 1; for example 5 becomes 1.
        sendTo = old.send_to?.id?.toInt()?.takeIf { it in 1..3 } ?: 1
        studentAdapter?.sendTo = sendTo
        // Students without an id are dropped from the preselection.
        studentAdapter?.selectedStudents = old.students?.mapNotNull { it.id }?.toMutableList() ?: ArrayList()
        if (!old.attachments.isNullOrEmpty()) {
            // Given to the presenter as well as shown, as a separate copy of the old list.
            presenter.setOldAttachmentsList(ArrayList(old.attachments))
            attachmentsList.addAll(old.attachments)
            attachmentsAdapter?.notifyDataSetChanged()
        }
        // Fetches the subjects and students of the old class and subject so they can be changed or
        // kept.
        classId?.let { presenter.getTeacherSubjects(it) }
        loadStudents()
    }

    private fun loadStudents() {
        // Nothing is requested until a subject is chosen; classId may still be null.
        val subject = subjectId ?: return
        presenter.getStudents(classId, subject)
    }

    private fun showStudentsList() {
        val visibility = if (sendTo == 1) View.GONE else View.VISIBLE
        Util.setViewVisibility(visibility, tv0, studentsRecyclerView)
    }

    private fun setUpPicker(view: AutoCompleteTextView, items: List<IdName>, onPicked: (Int) -> Unit) {
        view.setAdapter(ATVAdapter(this, R.layout.drop_down_text, items))
        view.inputType = InputType.TYPE_NULL
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN && items.isNotEmpty()) view.showDropDown()
            v.onTouchEvent(event)
        }
        // Clears a validation error left by checkValidation as soon as a value is picked.
        view.setOnItemClickListener { _, _, position, _ ->
            view.error = null
            onPicked(position)
        }
    }

    private fun pickDate(target: TextView) {
        val c = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            target.text = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)
            target.error = null
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun pickTime(target: TextView) {
        val c = Calendar.getInstance()
        TimePickerDialog(this, { _, hour, minute ->
            target.text = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute)
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
    }

    /**
     * Checks every field and marks each one in error instead of stopping at the first. Class,
     * subject, title, publish date and due date are required, and the closing date and times are
     * not. The link is checked only when one was typed, and students are required unless sendTo is
     * 1.
     */
    private fun checkValidation(): Boolean {
        var valid = true
        if (classId == null) {
            classATV.error = getString(R.string.empty_field)
            valid = false
        }
        if (subjectId == null) {
            subjectATV.error = getString(R.string.empty_field)
            valid = false
        }
        if (titleET.text.isNullOrBlank()) {
            titleET.error = getString(R.string.empty_field)
            valid = false
        } else titleET.error = null
        for (dateBtn in listOf(publishDateBtn, dueDateBtn)) {
            if (dateBtn.text.isNullOrEmpty()) {
                dateBtn.error = getString(R.string.empty_field)
                valid = false
            } else dateBtn.error = null
        }
        if (sendTo != 1 && studentAdapter?.selectedStudents.isNullOrEmpty()) {
            tv0.error = getString(R.string.empty_field)
            valid = false
        } else tv0.error = null
        val link = hyperLinkET.text?.toString()
        if (!link.isNullOrBlank() && !Util.isValidUrl(link)) {
            hyperLinkET.error = getString(R.string.insert_correct_link)
            valid = false
        } else hyperLinkET.error = null

        if (!valid) Toast.makeText(this, getString(R.string.insert_correct_complete_data_continue), Toast.LENGTH_SHORT).show()
        return valid
    }

    /**
     * Blank text counts as absent and is sent as null.
     */
    private fun textOrNull(view: TextView): String? = view.text?.toString()?.takeIf { it.isNotBlank() }

    private fun save() {
        // Sending to everyone sends null instead of a list of students.
        val students = if (sendTo == 1) null else studentAdapter?.selectedStudents?.toList()
        val correction = if (correctionCB.isChecked) 1 else 0
        // Copies the adapter's current list, which holds both old and newly picked attachments.
        val attachments = ArrayList(attachmentsAdapter?.attachmentsList ?: emptyList())
        val old = oldHomework
        // The path is chosen by the loaded homework's id, not by the operation extra. subjectId!!
        // relies on checkValidation having already rejected a null subject.
        if (old?.id != null) {
            presenter.editHomework(
                old.id, subjectId!!, classId,
                textOrNull(publishDateBtn), textOrNull(closingDateBtn), textOrNull(dueDateBtn),
                textOrNull(publishTimeBtn), textOrNull(closingTimeBtn), textOrNull(dueTimeBtn),
                titleET.text.toString(), textOrNull(hyperLinkET), correction, textOrNull(degreeET),
                textOrNull(notesEt), sendTo, students, attachments
            )
        } else {
            presenter.addHomework(
                subjectId!!, classId,
                textOrNull(publishDateBtn), textOrNull(closingDateBtn), textOrNull(dueDateBtn),
                textOrNull(publishTimeBtn), textOrNull(closingTimeBtn), textOrNull(dueTimeBtn),
                titleET.text.toString(), textOrNull(hyperLinkET), correction, textOrNull(degreeET),
                textOrNull(notesEt), sendTo, students, attachments
            )
        }
    }

    private fun showFileChooser() {
        // Any MIME type, limited to items that can be opened as a stream.
        val chooser = Intent(Intent.ACTION_GET_CONTENT)
        chooser.type = "*/*"
        chooser.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(Intent.createChooser(chooser, getString(R.string.select_file)), FILE_SELECT_CODE)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.install_file_manager), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only this screen's request, and only a successful pick that carries a Uri.
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK && data?.data != null) {
            uri = data.data
            pickiT?.getPath(data.data, Build.VERSION.SDK_INT)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The PickiT progress callbacks only log.
     */
    override fun PickiTonUriReturned() {
        Log.e("PickiT: ", "PickiTonUriReturned")
    }

    override fun PickiTonStartListener() {
        Log.e("PickiT: ", "PickiTonStartListener")
    }

    override fun PickiTonProgressUpdate(progress: Int) {
        Log.e("PickiT: ", "PickiTonProgressUpdate")
    }

    override fun PickiTonCompleteListener(
        path: String?,
        wasDriveFile: Boolean,
        wasUnknownProvider: Boolean,
        wasSuccessful: Boolean,
        Reason: String?
    ) {
        // An empty path means the file could not be resolved, so it is reported rather than
        // attached.
        if (path.isNullOrEmpty()) Dialogs.showMsgDialog(this, getString(R.string.cant_read_file))
        else attachmentsAdapter?.addAttachment(uri, File(path))
    }

    /**
     * Refilled in place so the dropdown's list keeps its reference.
     */
    override fun showClasses(response: List<IdName>) {
        classesList.clear()
        classesList.addAll(response)
    }

    override fun showSubjects(response: List<IdName>) {
        subjectsList.clear()
        subjectsList.addAll(response)
    }

    /**
     * A null reply empties the students list.
     */
    override fun showStudents(response: List<IdName>?) {
        studentsList.clear()
        studentsList.addAll(response ?: emptyList())
        studentAdapter?.notifyDataSetChanged()
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noInternetView)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun hideAdd() {
        addBtn.visibility = View.GONE
    }

    override fun showAdd() {
        addBtn.visibility = View.VISIBLE
    }

    override fun addHomeworkSuccess() {
        Toast.makeText(this, getString(R.string.completed_successfully), Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun showNetworkFailure() {
        // On failure the whole form is hidden behind the no-internet view, whose button restarts
        // the screen.
        Util.setViewVisibility(View.GONE, progressBar, containerLayout)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    /**
     * This form has no empty state to show.
     */
    override fun showNoResult() {
    }

    override fun showError() {
        // Errors show in a dialog, and the form keeps what was entered.
        Dialogs.showMsgDialog(this, getString(R.string.error_happened))
    }
}
