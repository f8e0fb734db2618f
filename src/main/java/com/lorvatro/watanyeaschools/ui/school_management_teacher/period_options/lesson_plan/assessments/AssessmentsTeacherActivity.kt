/*
 * Shows a teacher's assessments for one subject, class or group and date as a paged, vertically
 * scrolling list, and opens a screen for adding one. onCreate reads the selection from the
 * launching intent's extras, builds the adapter with it and wires the buttons, then onResume asks
 * the presenter for page 1. The presenter answers through the view callbacks: showAssessments
 * appends a page and records the last page number, while the failure and no-result callbacks swap
 * which placeholder is visible. The scroll listener uses page, lastPage and isLoading to decide
 * when to request the next page.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment.AddAssessmentActivity
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_plans.*

class AssessmentsTeacherActivity : BaseActivity<AssessmentsTeacherPresenter>(), AssessmentsTeacherView {
    override fun instantiatePresenter(): AssessmentsTeacherPresenter {
        // Writes the CURRENT_BASE_URL preference before the presenter is created.
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL", "https://api.school.example/api/v1/")
        return AssessmentsTeacherPresenter(this)
    }

    var adapter: AssessmentsTeacherAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    // After showAssessments hands this list to the adapter, both hold the same object, so
    // deleteAssessmentSuccess can remove by the adapter's position.
    var dataList: MutableList<AssessmentsTeacherResponse.Data> = mutableListOf()
    // page is the last page requested and lastPage comes from the newest response. isLoading
    // starts true, so scrolling before the first response does nothing.
    var page = 1
    var lastPage = 1
    var isLoading = true
    var date: String? = null
    var _class: Class? = null
    var groupId: Long? = null

    var subject: IdName? = null
    var yearLevel: YearLevelResponse.Data? = null

    var periodId: Int? = null
    var class_group: Int? = null

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)
        setStatusBarColor()
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.VERTICAL))
        date = intent?.extras?.getString("date")
        _class = intent?.extras?.getSerializable("class") as? Class
        // getLong gives 0 when the extra is absent, so a missing groupId becomes 0L and then null,
        // meaning no group.
        groupId = intent?.extras?.getLong("groupId")
        if (groupId != null && groupId == 0L) groupId = null
        subject = intent?.extras?.getSerializable("subject") as? IdName
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data
        // getInt likewise gives 0 for a missing periodId or class_group, and 0 is kept as it is.
        periodId = intent?.extras?.getInt("periodId")
        class_group = intent?.extras?.getInt("class_group")

        // The adapter starts with the still-empty dataList and the same selection values read
        // above.
        adapter = AssessmentsTeacherAdapter(
            context = this,
            data = dataList,
            presenter = presenter,
            subject = subject,
            _class = _class,
            groupId = groupId,
            periodId = periodId,
            yearLevel = yearLevel,
            classGroup = class_group
        )
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(recyclerViewOnScrollListener)
        titleTV?.text = getString(R.string.assessments)
        backBtn?.setOnClickListener { finish() }
        addBtn?.setOnClickListener {
            // The add screen gets the same selection extras this screen was opened with, plus
            // operation "add".
            val intent = Intent(this, AddAssessmentActivity::class.java)
            intent.putExtra("operation", "add")
            intent.putExtra("yearLevel", yearLevel)
            intent.putExtra("date", date)
            intent.putExtra("subject", subject)
            intent.putExtra("periodId", periodId)
            intent.putExtra("class_group", class_group)
            intent.putExtra("class", _class)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }

        // Retrying restarts this screen with its own intent, so the same extras and selection are
        // loaded again.
        errorBtn?.setOnClickListener {
            finish()
            startActivity(intent)
        }

        noInternetBtn?.setOnClickListener {
            finish()
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume, including the return from AddAssessmentActivity, reloads from page 1. A
        // new list is made; the adapter keeps its old list until showAssessments passes this
        // one to it.
        dataList = mutableListOf()
        page = 1
        lastPage = 1
        isLoading = true
        // subject (with an id) and date are force-unwrapped, so the screen must be launched with
        // both extras or this throws.
        presenter.getTeacherAssessments(subjectId = subject!!.id!!, classId = _class?.id, groupId = groupId, date = date!!, page = page)
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE

    }

    override fun showNetworkFailure() {
        // Each failure or empty state hides the list and progress bar and shows only its own
        // placeholder.
        Util.setViewVisibility(View.GONE, noResultView, errorView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, noInternetView, errorView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg?.text = getString(R.string.no_assessments_found)
    }

    // Appends instead of replacing, since each page extends the list. Because onResume made a
    // fresh dataList, page 1 starts empty. If nothing arrives, showNoResult hides the list again
    // after it was made visible.
    override fun showAssessments(response: List<AssessmentsTeacherResponse.Data>, last: Int) {
        lastPage = last
        dataList.addAll(response)
        isLoading = false
        recyclerView?.visibility = View.VISIBLE
        if (dataList.isNotEmpty()) {
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        } else {
            showNoResult()
        }
    }

    // Removes from the shared list and animates only that row. The position must be valid in
    // dataList.
    override fun deleteAssessmentSuccess(position: Int) {
        dataList.removeAt(position)
        adapter?.notifyItemRemoved(position)
    }

    // Loads the next page once the end of the list is reached
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // True from each request until showAssessments returns, so scrolling never starts a
            // second request for the same page.
            if (isLoading) {
                return
            } else {
                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                val firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // For example, with 5 children visible, the first at position 15 and 20 items in
                // total, 5 + 15 = 20 is at least 20, so the end has been reached.
                if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                    Log.e("Scroll", lastPage.toString())
                    // The next page is asked for only while more remain. With page 2 and lastPage
                    // 3, page 3 is requested, and at page 3 nothing more is sent.
                    if (lastPage > page) {
                        page++
                        isLoading = true
                        presenter.getTeacherAssessments(subjectId = subject!!.id!!, classId = _class?.id, groupId = groupId, date = date!!, page = page)
                    }
                }
            }
        }
    }
}
