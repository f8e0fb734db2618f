/*
 * Lists a school's announcements page by page and serves as the view for
 * SchoolAnnouncementsPresenter. onCreate reads schoolId from the intent, gives the adapter
 * dataList and asks the presenter for page 1. After that, the scroll listener asks for each
 * following page until page reaches lastPage. isLoading keeps requests from overlapping: it is set
 * before every getSchoolAds call and cleared by showResult or pageFailed. Each result is appended
 * to dataList, which the adapter shares, and the no-result view appears only when the list is
 * still empty after the append.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.utils.Util

class SchoolAnnouncementsActivity : BaseActivity<SchoolAnnouncementsPresenter>(), SchoolAnnouncementsView {
    var adapter: SchoolAnnouncementsAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    private var schoolId: Long? = null
    /**
     * page is the last page requested and lastPage the count from the latest result; for example,
     * with lastPage 3, scrolling asks for pages 2 and 3 and then stops.
     */
    var page = 1
    var lastPage = 1
    /**
     * Starts true, so scrolling before the first result arrives sends no request.
     */
    var isLoading = true
    /**
     * Holds every loaded page in order; the adapter gets this same list instance, so appending
     * here changes what it shows once notified.
     */
    var dataList: MutableList<SchoolAnnouncementsResponse.Data> = mutableListOf()

    // Loads the next page once the end of the list is reached
    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only one page request is in flight at a time; showResult or pageFailed clears the
                // flag.
                if (isLoading) return
                // childCount is the number of rows currently attached to the RecyclerView,
                // itemCount the number of rows in the adapter.
                val visibleItemCount: Int = layoutManager!!.childCount
                val totalItemCount: Int = layoutManager!!.itemCount
                val pastVisibleItems: Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // For example, first visible 15 plus 5 attached is 20, which reaches 20 items and
                // triggers the next page.
                if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                    Log.e("Scroll", lastPage.toString())
                    // page is raised and the flag set only while a later page exists; at the last
                    // page, reaching the end does nothing.
                    if (lastPage > page) {
                        page += 1
                        isLoading = true
                        presenter.getSchoolAds(schoolId!!,page)
                    }
                }
            }
        }

    override fun instantiatePresenter(): SchoolAnnouncementsPresenter {
        return SchoolAnnouncementsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the base teardown so the presenter knows this view is gone.
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        // Resources for this activity resolve against the context Util.setLocale returns.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header)
        schoolId = intent?.extras?.getLong("schoolId")
        // GridLayoutManager with one span is a LinearLayoutManager subclass, which the cast in the
        // scroll listener depends on.
        layoutManager = GridLayoutManager(this@SchoolAnnouncementsActivity, 1)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        adapter = SchoolAnnouncementsAdapter(this@SchoolAnnouncementsActivity, dataList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        isLoading = true
        presenter.getSchoolAds(schoolId!!,page)
        findViewById<TextView>(R.id.headerTV).text = getString(R.string._announcements)
        findViewById<ImageButton>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun showProgressbar() {
        // Hides an earlier no-result message while a request runs.
        Util.setViewVisibility(View.GONE, findViewById(R.id.noResultView))
        findViewById<ConstraintLayout>(R.id.progressBar).visibility =
            View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ConstraintLayout>(R.id.progressBar).visibility =
            View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, findViewById(R.id.recyclerView), findViewById(R.id.progressBar))
        Util.setViewVisibility(View.VISIBLE, findViewById(R.id.noResultView))
        findViewById<TextView>(R.id.noResultMsg).text = getString(R.string.no_ads_found)
    }

    override fun pageFailed() {
        // The page that failed is asked again at the next scroll to the end.
        if (page > 1) page--
        isLoading = false
    }

    override fun showResult(response: List<SchoolAnnouncementsResponse.Data>, last: Int) {
        Util.setViewVisibility(View.GONE, findViewById(R.id.noResultView), findViewById(R.id.progressBar))
        Util.setViewVisibility(View.VISIBLE, findViewById(R.id.recyclerView))
        // lastPage is replaced on every result, so it follows the latest count the presenter
        // passes.
        lastPage = last
        isLoading = false
        dataList.addAll(response)
        // Pages only add to dataList, so the else branch is reached only when every page so far
        // came back empty.
        if(dataList.isNotEmpty()){
            // data already refers to this same list; notifyDataSetChanged redraws every row.
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        }
        else showNoResult()

    }
}
