/*
 * Shows a student's weekly plans as a paged list that can be filtered by subject and date. On
 * creation it reads the student id from the intent and asks the presenter for subjects.
 * showSubjects keeps them for the filter dialog and then requests the first page. Each showResult
 * appends a page to dataList, records the last page number and clears isLoading, which lets the
 * scroll listener ask for the next page. A SubjectDateEventBus event from the filter resets paging
 * and the list, then reloads page one with the chosen subject and date.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan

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
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.event_bus.SubjectDateEventBus
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.Util

import kotlinx.android.synthetic.main.activity_list_header.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WeeklyPlanActivity : BaseActivity<WeeklyPlanPresenter>(), WeeklyPlanView {
    var adapter: WeeklyPlanAdapter? = null
    var layoutManager: GridLayoutManager? = null
    /**
     * page is the last page requested, and lastPage is the page count reported by the latest
     * result; paging continues only while lastPage > page.
     */
    var page: Int = 1
    var lastPage: Int = 1
    /**
     * Starts true so scrolling does nothing until the first page arrives, and is set true again
     * whenever another page is requested.
     */
    var isLoading: Boolean = true
    /**
     * The adapter shares this list by reference and results are appended here, so the adapter must
     * hold this same list instance.
     */
    var dataList = mutableListOf<WeeklyPlanResponse.Data>()
    private var isFilter = false
    private var studentId: Long? = null
    private var subjectsList: List<IdName>? = null
    private var selectedSubjectId: Long? = null
    private var filterDate: String? = null

    override fun instantiatePresenter(): WeeklyPlanPresenter {
        // Stores the base URL under CURRENT_BASE_URL before the presenter is constructed.
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL", "https://portal.example/api/v1/")
        return WeeklyPlanPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the EventBus subscription made in onCreate, so filter events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleFilter(obj: SubjectDateEventBus) {
        isFilter = true
        page = 1
        lastPage = 1
        selectedSubjectId = obj.selectedSubjectId
        filterDate = obj.filterDate
        // A fresh list is created and handed to the adapter, so later appends in showResult land
        // in the list the adapter draws.
        dataList = mutableListOf()
        adapter?.data = dataList
        adapter?.notifyDataSetChanged()
        presenter.getWeeklyPlan(studentId!!, obj.selectedSubjectId, obj.filterDate, page)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header)
        EventBus.getDefault().register(this)
        headerTV.text = resources.getString(R.string.weekly_plan)
        layoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = layoutManager
        adapter = WeeklyPlanAdapter(this, dataList)
        recyclerView.adapter = adapter
        isLoading = true
        intent?.extras?.apply {
            studentId = getLong("STUDENT_ID")
        }
        // Loading starts with the subjects; the first weekly plan request is made only after they
        // arrive in showSubjects.
        presenter.getSubjects(studentId!!)

        filterBtn.visibility = View.VISIBLE
        filterBtn.setOnClickListener {
            val title = getString(R.string.filter_weekly_plan)
            Dialogs.showFilterDialog(this, title, subjectsList)
        }
        backBtn.setOnClickListener { finish() }
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    // Requests the next page once the last loaded item becomes visible.
    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (isLoading)
                return

            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            // The cast holds because GridLayoutManager extends LinearLayoutManager.
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            // True once the last item is on screen. For example, 5 visible items starting at
            // position 15 out of 20 items gives 5 + 15 >= 20.
            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                Log.e("Scroll", lastPage.toString())
                // With page 1 and lastPage 3, this requests page 2; once page equals lastPage, no
                // more requests are made.
                if (lastPage > page) {
                    page += 1
                    isLoading = true
                    presenter.getWeeklyPlan(studentId!!, selectedSubjectId, filterDate, page)
                }
            }
        }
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
        presenter.getWeeklyPlan(studentId!!, selectedSubjectId, filterDate, page)
        Log.e("showSubjects: ", response.toString())
    }

    override fun showResult(response: List<WeeklyPlanResponse.Data>, last: Int) {
        Util.setViewVisibility(View.GONE, progressBar, noResultView)
        Util.setViewVisibility(View.VISIBLE, recyclerView)
        lastPage = last
        isLoading = false
        dataList.addAll(response)
        // The list stays empty only if no page so far has returned any items, and then the
        // no-result view replaces the list.
        if (dataList.isNotEmpty()) {
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        } else
            showNoResult()
    }
}
