/*
 * Shows a student's assessments as a paged list that can be filtered by subject and date. Creation
 * reads the student id and asks the presenter for subjects. Once they arrive, page one of
 * assessments is requested, and each result is appended to dataList, which the adapter shows.
 * Scrolling to the end asks for the next page while page is below lastPage, and a filter event
 * clears the list and starts again at page one. isLoading stops the scroll listener from asking
 * again until a result or a failure clears it.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.assessments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.event_bus.SubjectDateEventBus
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.Util

import kotlinx.android.synthetic.main.activity_list_header.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AssessmentsActivity : BaseActivity<AssessmentsPresenter>(), AssessmentsView {
    /**
     * Single-column grid, kept in a field so the scroll listener can read its child and item
     * counts.
     */
    var layoutManager: GridLayoutManager? = null
    var adapter: AssessmentsAdapter? = null

    /**
     * Filled by showSubjects and handed to the filter dialog, so the dialog gets null if it is
     * opened before subjects arrive.
     */
    private var subjectsList: List<IdName>? = null
    override fun instantiatePresenter(): AssessmentsPresenter { return AssessmentsPresenter(this) }

    override fun attachBaseContext(newBase: Context) { super.attachBaseContext(Util.setLocale(newBase)) }

    /**
     * Current filter values; both stay null until a filter event sets them, so the first requests
     * go out unfiltered.
     */
    private var selectedSubjectId: Long? = null
    private var filterDate: String? = null
    private var isFilter: Boolean = false
    private var studentId: Long? = null

    /**
     * page is the last page requested and lastPage the count passed in with the latest result; a
     * further page is asked for only while page < lastPage.
     */
    var page = 1
    var lastPage = 1
    /**
     * Starts true so scrolling cannot request page 2 before the first result arrives through
     * showResult.
     */
    var isLoading = true
    /**
     * Shared by reference with the adapter; pages are appended to it, and HandleFilter swaps in a
     * new list and hands that one to the adapter too.
     */
    var dataList: MutableList<AssessmentsResponse.Data> = ArrayList()
    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        presenter.onViewDestroyed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header)
        EventBus.getDefault().register(this)
        // Null only when the intent has no extras; with extras but no such key, Bundle.getLong
        // gives 0.
        studentId = intent?.extras?.getLong("STUDENT_ID")
        layoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = layoutManager
        adapter = AssessmentsAdapter(this, dataList)
        recyclerView.adapter = adapter
        // Without a student id nothing is loaded, since assessments are first requested only after
        // subjects come back.
        if (studentId != null) presenter.getSubjects(studentId!!)
        filterBtn.visibility = View.VISIBLE
        filterBtn.setOnClickListener {
            Dialogs.showFilterDialog(this, getString(R.string.filter_assessment), subjectsList)
        }
        headerTV.text = resources.getString(R.string.assessments)
        backBtn.setOnClickListener { finish() }
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }
    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noResultView)
        progressBar.visibility = View.VISIBLE

    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg.text = getString(R.string.no_content_msg)
    }

    override fun showSubjects(response: List<IdName>) {
        subjectsList = response
        // Assessments are first requested here, after subjects, so the filter dialog already has
        // its list; studentId was non-null when getSubjects was called.
        presenter.getAssessments(studentId!!, selectedSubjectId, filterDate, page)
        Log.e("showSubjects: ", response.toString())
    }

    override fun showResult(response: List<AssessmentsResponse.Data>, last: Int) {
        Util.setViewVisibility(View.GONE, noResultView, progressBar)
        Util.setViewVisibility(View.VISIBLE, recyclerView)
        lastPage = last
        isLoading = false
        // Appends rather than replaces, so successive pages build up in order.
        dataList.addAll(response)
        // Empty only if no page so far has returned anything, and then the no-result view takes
        // the list's place.
        if (dataList.isEmpty()) showNoResult()
        else {
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        }
    }

    override fun pageFailed() {
        // The page that failed is asked again at the next scroll to the end.
        if (page > 1) page--
        isLoading = false
    }

    /**
     * Runs on the main thread for each SubjectDateEventBus posted, resets paging to page one and
     * points the adapter at a fresh empty list before requesting the filtered results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun HandleFilter(obj: SubjectDateEventBus){
        isFilter = true
        page = 1
        lastPage = 1
        selectedSubjectId = obj.selectedSubjectId
        filterDate = obj.filterDate
        dataList = ArrayList()
        adapter?.data = dataList
        adapter?.notifyDataSetChanged()
        presenter.getAssessments(studentId!!, obj.selectedSubjectId, obj.filterDate, page)
    }

    // Requests the next page once the list is scrolled to its end
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) return
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            // The cast holds because GridLayoutManager extends LinearLayoutManager.
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // With 5 rows on screen, the first visible at position 15 and 20 items in all, 5 + 15
            // >= 20, so the end of the list has been reached.
            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                Log.e("Scroll", lastPage.toString())
                // For example, at page 2 of lastPage 3, page 3 is asked for; at page 3, nothing
                // more is asked for.
                if (lastPage > page) {
                    page++
                    isLoading = true
                    presenter.getAssessments(studentId!!, selectedSubjectId, filterDate, page)
                }
            }

        }
    }



}
