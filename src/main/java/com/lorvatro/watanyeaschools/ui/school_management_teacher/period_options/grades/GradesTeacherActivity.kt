/*
 * Shows a teacher's grade book for one subject, class, optional group, date and period, taken from
 * the launching intent, as an expandable list with one group per student. onCreate asks the
 * presenter for the grades, and the presenter answers through the view callbacks, which switch
 * between the list, progress, error, no-internet and no-result views. showGrades stores the
 * response in data, keeps a copy in unfilteredData and the full student list in originalStudents.
 * The search box rewrites data.students and the column filter dialog rewrites data.columns; both
 * then call updateData, which builds a new adapter. Results of adding or editing a grade are
 * merged into data, and the last expanded student group is opened again.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor

class GradesTeacherActivity : BaseActivity<GradeBookTeacherPresenter>(),
    GradesTeacherView {
    /**
     * Request parameters, filled from the intent extras in onCreate before the presenter is
     * called.
     */
    var date: String? = null
    var subject: IdName? = null
    var yearLevel: YearLevelResponse.Data? = null
    var _class: Class? = null
    var groupId: Long? = null
    var periodId: Int? = null
    var adapter: GradeBookTeacherAdapter? = null
    /**
     * Index of the student group expanded last. It starts at NO_POSITION (-1), so the first
     * expansion collapses nothing, and add/edit callbacks use it to reopen that group.
     */
    var lastStudentGroupPosition = RecyclerView.NO_POSITION
    /**
     * Column picked in the filter dialog. It is a field, so it survives between dialog openings.
     */
    var selectedColumn: GradesTeacherResponse.Column? = null
    /**
     * Source of the filter dialog's column list.
     */
    var unfilteredData: GradesTeacherResponse.Data? = null
    /**
     * The full student list from showGrades; the search always filters from this list, never from
     * data.students.
     */
    var originalStudents = mutableListOf<GradesTeacherResponse.Student>()

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter that its view is gone.
        presenter.onViewDestroyed()
    }

    /**
     * The data currently shown: the search replaces its students and the column filter replaces
     * its columns.
     */
    var data: GradesTeacherResponse.Data? = null

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with Util.setLocale, so resources load in the locale that helper
        // chooses.
        super.attachBaseContext(
            Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grades_teacher)

        setStatusBarColor()

        date = intent?.extras?.getString("date")
        _class = intent?.extras?.getSerializable("class") as? Class
        // a group id of 0 means no group
        groupId = intent?.extras?.getLong("groupId").takeIf { it != 0L }
        subject = intent?.extras?.getSerializable("subject") as? IdName
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data
        // With extras present, getInt gives 0 for a missing key; with no extras at all this is
        // null and becomes 0 below.
        periodId = intent?.extras?.getInt("periodId")
        // A missing subject, date or period is sent as 0, "" or 0, while the class and group ids
        // can go as null.
        presenter.getTeacherGrades(
            subject?.id ?: 0,
            _class?.id,
            groupId,
            date ?: "",
            periodId ?: 0,
            0)

        //region search
        findViewById<EditText>(R.id.searchET)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(txt: Editable) {
                // Matching is a case-insensitive substring test on the name, so typing "an"
                // matches a name containing "An" or "AN". Students with a null name never match.
                if (txt.isNotEmpty() && originalStudents.isNotEmpty()) {
                    val filteredStudent =
                        originalStudents.filter {
                            it.name?.toLowerCase()
                                ?.contains(txt.toString().toLowerCase()) == true
                        }

                    // A fresh list is assigned and then filled with the matches.
                    data?.students = arrayListOf()

                    if (filteredStudent.isNotEmpty()) {
                        data?.students?.addAll(filteredStudent)
                    }

                    // With no match, updateData shows a count of 0 and an empty list.
                    updateData()
                } else {
                    // Empty text, or nothing loaded yet, restores every student from
                    // originalStudents.
                    data?.students = arrayListOf()
                    data?.students?.addAll(originalStudents)
                    updateData()

                }
            }
        })
        //endregion
        findViewById<ImageButton>(R.id.filterBtn)?.visibility = View.GONE
        // The button stays hidden until showGrades makes it visible.
        findViewById<ImageButton>(R.id.filterBtn)?.setOnClickListener {

            showFilterDialog()

        }
        findViewById<TextView>(R.id.titleTV)?.text = getString(R.string.grades)
        findViewById<ImageButton>(R.id.backBtn)?.setOnClickListener { finish() }

        //region student adapter
        findViewById<ExpandableListView>(R.id.expandableListView)
            ?.setOnGroupExpandListener { i ->

                if (lastStudentGroupPosition != RecyclerView.NO_POSITION
                    && i != lastStudentGroupPosition
                ) {
                    // Keeps a single student open: with group 2 open, expanding group 5 collapses
                    // 2 and records 5, and expanding 2 again collapses nothing.
                    findViewById<ExpandableListView>(R.id.expandableListView)
                        ?.collapseGroup(lastStudentGroupPosition)

                }
                lastStudentGroupPosition = i

            }
        //endregion
        findViewById<Button>(R.id.errorBtn)?.setOnClickListener {
            // Retry restarts the activity with the same intent, so onCreate sends the same request
            // again.
            finish()
            startActivity(intent)
        }
        findViewById<Button>(R.id.noInternetBtn)?.setOnClickListener {
            finish()
            startActivity(intent)
        }
    }

    override fun showProgressbar() {
        // Hides the status views but leaves the list as it is, so old content stays visible under
        // the progress bar.
        Util.setViewVisibility(View.GONE,
            findViewById(R.id.noResultView),
            findViewById(R.id.errorView),
            findViewById(R.id.noInternetView))

        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        // Each state method hides the other views and then shows exactly one status view.
        Util.setViewVisibility(View.GONE,
            findViewById(R.id.noResultView),
            findViewById(R.id.errorView),
            findViewById(R.id.expandableListView),
            findViewById(R.id.progressBar))

        Util.setViewVisibility(View.VISIBLE,
            findViewById(R.id.noInternetView))
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE,
            findViewById(R.id.noResultView),
            findViewById(R.id.noInternetView),
            findViewById(R.id.progressBar),
            findViewById(R.id.expandableListView))

        Util.setViewVisibility(View.VISIBLE,
            findViewById(R.id.errorView))
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE,
            findViewById(R.id.noInternetView),
            findViewById(R.id.errorView),
            findViewById(R.id.expandableListView),
            findViewById(R.id.progressBar))

        Util.setViewVisibility(View.VISIBLE,
            findViewById(R.id.noResultView))
        findViewById<TextView>(R.id.noResultMsg)?.text =
            getString(R.string.no_grades_found)
    }

    /**
     * Shows the list and enables the filter once data has arrived.
     */
    override fun showGrades(response: GradesTeacherResponse.Data) {
        findViewById<ExpandableListView>(R.id.expandableListView)?.visibility =
            View.VISIBLE
        findViewById<ImageButton>(R.id.filterBtn)?.visibility =
            View.VISIBLE
        // unfilteredData is a copy, so the column filter's assignment to data.columns keeps its full list.
        this.data = response
        unfilteredData = response.copy()
        if (response.students?.isNotEmpty() == true) {
            // The new students are appended to originalStudents, the list the search filters from.
            originalStudents.addAll(response.students!!)
        }
        updateData()
    }

    /**
     * Puts a newly added grade into data so that it appears without a reload. The student is found
     * by comparing the string forms of the ids, and only the first match is used.
     */
    override fun addGradesSuccess(
        response: GradesTeacherResponse.Grade,
        currentStudentId: Long?,
        currentGradeBookId: Long?,
        currentColumnId: Long?
    ) {
        //update data
        val filteredStudent =
            data?.students?.filter { it.id.toString() == currentStudentId.toString() }
        if (filteredStudent?.isNotEmpty() == true) {

            // A student's column entry links to the grade book column through column_id, which is
            // compared with currentColumnId.
            val filteredColumn =
                filteredStudent[0].columns?.filter { it.column_id?.equals(currentColumnId) == true }
            if (filteredColumn?.isNotEmpty() == true) {

                filteredColumn[0].grades?.add(response)
                Log.e("filteredColumn: ", "${filteredColumn}}")
            } else {
                // The student has no entry for this column yet, so a new one with id 0 is built
                // from the matching entry in data.columns. After the column filter, data.columns
                // holds only the chosen column; if no entry matches, the grade is not stored
                // locally.
                val grades = arrayListOf<GradesTeacherResponse.Grade>()
                grades.add(response)
                //add new student column
                val studentColumn = data?.columns?.filter { it.id?.equals(currentColumnId) == true }
                if (studentColumn?.isNotEmpty() == true)
                    filteredStudent[0].columns?.add(
                        GradesTeacherResponse.StudentColumn(
                            0,
                            studentColumn[0].id,
                            studentColumn[0].grade_book_id,
                            currentStudentId,
                            studentColumn[0].marking_period_id,
                            grades
                        )
                    )

            }
            Log.e("selected pos: ",
                "${findViewById<ExpandableListView>(R.id.expandableListView)?.selectedPosition} - ${findViewById<ExpandableListView>(
                    R.id.expandableListView)?.selectedItemPosition}")

            // Refreshes the list and then reopens and selects the group recorded by the expand
            // listener.
            adapter?.notifyDataSetChanged()
            findViewById<ExpandableListView>(R.id.expandableListView)?.expandGroup(lastStudentGroupPosition)
            findViewById<ExpandableListView>(R.id.expandableListView)?.setSelectedGroup(
                lastStudentGroupPosition)

        }
        // The toast is shown even when the student was not found in data.
        Toast.makeText(
            this,
            "Grade added successfully",
            Toast.LENGTH_SHORT).show()

    }

    /**
     * Takes no response and changes no data: it only refreshes the list, reopens the last group
     * and confirms.
     */
    override fun editGradesSuccess() {
        adapter?.notifyDataSetChanged()
        findViewById<ExpandableListView>(R.id.expandableListView)?.expandGroup(lastStudentGroupPosition)
        findViewById<ExpandableListView>(R.id.expandableListView)?.setSelectedGroup(
            lastStudentGroupPosition)
        Toast.makeText(
            this,
            "Edit done successfully",
            Toast.LENGTH_SHORT).show()
    }

    fun updateData() {
        findViewById<ExpandableListView>(R.id.expandableListView)?.visibility = View.VISIBLE
        // Shows the students label followed by the count in parentheses, e.g. "(3)" after a search
        // with three matches, and "(0)" when students is null.
        findViewById<TextView>(R.id.studentCountTV)?.text =
            "${getString(R.string.students)}" +
                " (${data?.students?.size ?: "0"})"
        // The adapter is recreated on every call with the current lists; the columns must be
        // non-empty.
        if (data?.students != null && data?.columns?.isNotEmpty() == true) {
            // The adapter gets the presenter, so grade actions inside the list go through it.
            adapter =
                GradeBookTeacherAdapter(this, data?.students!!,data?.columns!!, presenter)
            findViewById<ExpandableListView>(R.id.expandableListView)?.setAdapter(adapter)
        }


    }

    /**
     * A new dialog is built on every call; only selectedColumn carries over from earlier openings.
     */
    private fun showFilterDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.grades_teacher_filter)
        dialog.show()

        // The dropdown lists unfilteredData's columns, so all columns can be picked even after
        // data.columns was narrowed.
        val adapter =
            ATVAdapter(
                this,
                R.layout.drop_down_text,
                unfilteredData?.columns)
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.setAdapter(adapter)
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.threshold = 1
        // TYPE_NULL blocks typing, so a column can only be chosen from the dropdown; threshold 1
        // and the touch handler below open it.
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.inputType =
            InputType.TYPE_NULL
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)
            ?.setOnTouchListener { v, event ->

                if (MotionEvent.ACTION_DOWN == event?.action) {
                    Log.e("unfilteredData?: ", "${unfilteredData?.columns}")
                    if (unfilteredData?.columns?.isNotEmpty() == true) {

                        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)
                            ?.showDropDown()
                    }
                }
                // Passes the touch on to the view's own handling and returns its result, or true
                // when there is no view.
                v?.onTouchEvent(event) ?: true
            }
        dialog.findViewById<ImageButton>(R.id.closeBtn)
            ?.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)
            ?.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
                if (unfilteredData?.columns?.isNotEmpty() == true) {
                    // The position i is used as an index into unfilteredData.columns, the same
                    // list given to the adapter.
                    selectedColumn = unfilteredData?.columns!![i]
                    dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)
                        ?.setText(selectedColumn?.name)
                }


            }

        dialog.findViewById<MaterialButton>(R.id.filterGradesBtn)
            ?.setOnClickListener {
                if (selectedColumn != null) {
                    // Narrows the shown columns to the chosen one; the student list is left as it
                    // is.
                    data?.columns = arrayListOf<GradesTeacherResponse.Column>().also {
                        it.add(selectedColumn!!)
                    }

                    updateData()
                    dialog.dismiss()
                } else {
                    // Shown when the dialog is confirmed with no column chosen.
                    Toast.makeText(
                        this,
                        "Please, Select a subject or date to continue filter",
                        Toast.LENGTH_SHORT).show()
                }
            }

        dialog.window
            ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(Gravity.CENTER)
    }

    override fun instantiatePresenter(): GradeBookTeacherPresenter {
        // Stores a base URL under "CURRENT_BASE_URL" before the presenter is built, so the
        // presenter is created after that value is saved.
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL",
            "https://portal.example/api/v1/")
        return GradeBookTeacherPresenter(this)
    }

}
