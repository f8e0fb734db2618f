/*
 * onCreate reads subject, class, group, date, period and year level from the intent, fills the
 * header and then calls getAttendance. The presenter answers through showAttendance or the empty,
 * error and network callbacks. dataList and the adapter share the same student items, so codes
 * picked in the drop-downs are already in the list the save button passes to editAttendance.
 * editAttendanceSuccess requests the list again with the same arguments, and the error and
 * no-internet buttons restart the screen.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_attendance_teacher.*

/**
 * Attendance of one period on one date: the students with their codes; the teacher changes codes
 * and saves them all at once, then the list reloads.
 */
class AttendanceTeacherActivity : BaseActivity<AttendanceTeacherPresenter>(), AttendanceTeacherView {

    var date: String? = null
    var _class: Class? = null
    var subject: IdName? = null
    var yearLevel: YearLevelResponse.Data? = null
    var groupId: Long? = null
    var periodId: Int? = null

    // Replaced by each showAttendance; the adapter edits these same items in place, and the save
    // button sends them as they stand.
    var dataList: List<AttandanceTeacherResponse.Data> = listOf()
    var adapter: AttendanceTeacherAdapter? = null

    override fun instantiatePresenter(): AttendanceTeacherPresenter {
        return AttendanceTeacherPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_teacher)
        setStatusBarColor()

        date = intent?.extras?.getString("date")
        // as? gives null, not an exception, when the extra is missing or of another type.
        _class = intent?.extras?.getSerializable("class") as? Class
        // 0 means no group was passed
        groupId = intent?.extras?.getLong("groupId").takeIf { it != 0L }
        subject = intent?.extras?.getSerializable("subject") as? IdName
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data
        // getInt gives 0 when extras exist without this key; null comes only when there are no
        // extras.
        periodId = intent?.extras?.getInt("periodId")

        titleTV?.text = getString(R.string.attendance)
        // Missing parts become empty, e.g. only the subject "Math" known gives " / Math  ".
        infoTV?.text = "${yearLevel?.full_name ?: ""} / ${subject?.name ?: ""}  ${date ?: ""}"
        backBtn?.setOnClickListener { finish() }

        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.addItemDecoration(RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.VERTICAL))
        // Starts with no rows and no codes; showAttendance fills both.
        adapter = AttendanceTeacherAdapter(this, dataList, listOf())
        recyclerView?.adapter = adapter

        saveBtn?.setOnClickListener {
            // Nothing is sent until a list with at least one student has loaded.
            if (dataList.isNotEmpty())
                presenter.editAttendance(
                    subject?.id ?: 0,
                    _class?.id,
                    groupId,
                    date ?: "",
                    periodId ?: 0,
                    dataList
                )
        }

        errorBtn?.setOnClickListener {
            // Finishing and restarting with the same intent rebuilds the screen with the same
            // extras, which loads the list from scratch.
            finish()
            startActivity(intent)
        }
        noInternetBtn?.setOnClickListener {
            finish()
            startActivity(intent)
        }

        getAttendance()
    }

    // Shared by onCreate and editAttendanceSuccess, so the reload asks with the same subject,
    // class, group, date and period; nulls go as 0 or an empty string.
    private fun getAttendance() {
        presenter.getTeacherAttendance(
            subject?.id ?: 0,
            _class?.id,
            groupId,
            date ?: "",
            periodId ?: 0,
            0
        )
    }

    /**
     * No code first, then present (1) and absent (2), then any other code the students have.
     * A code sent by the server keeps the server's name.
     */
    private fun attendanceCodes(students: List<AttandanceTeacherResponse.Data>): List<AttandanceTeacherResponse.AttendanceCode?> {
        val codes = linkedMapOf(
            1L to AttandanceTeacherResponse.AttendanceCode(1, getString(R.string.attendance_present)),
            2L to AttandanceTeacherResponse.AttendanceCode(2, getString(R.string.attendance_absent))
        )
        // Example: students holding code 2 from the server and code 5 give the map 1 (local name),
        // 2 (server name, same place), 5; putting an existing key into a linked map keeps its
        // position.
        students.mapNotNull { it.attendance?.attendanceCode }
            .filter { it.id != null && !it.name.isNullOrBlank() }
            .forEach { codes[it.id!!] = it }
        // The leading null is the "no code" entry, which the adapter shows as "-" at position 0.
        return listOf(null) + codes.values
    }

    override fun showAttendance(response: List<AttandanceTeacherResponse.Data>) {
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView, progressBar)
        Util.setViewVisibility(View.VISIBLE, recyclerView, saveBtn)
        dataList = response
        adapter?.data = dataList
        // Codes are rebuilt from every reply, so codes found in a new reply are added to the
        // drop-downs.
        adapter?.codes = attendanceCodes(dataList)
        adapter?.notifyDataSetChanged()
    }

    override fun editAttendanceSuccess() {
        // Reloading shows what the server stored rather than the local edits.
        getAttendance()
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, errorView, noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        // Every error screen hides saveBtn along with the list, so nothing can be saved from it.
        Util.setViewVisibility(View.GONE, noResultView, errorView, recyclerView, saveBtn, progressBar)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, recyclerView, saveBtn, progressBar)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, noInternetView, errorView, recyclerView, saveBtn, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg?.text = getString(R.string.no_attendance_found)
    }
}
