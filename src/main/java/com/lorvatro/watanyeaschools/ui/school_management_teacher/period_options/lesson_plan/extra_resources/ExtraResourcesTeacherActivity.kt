/*
 * Shows a teacher a paged list of extra resources for one subject, class or group, and date, with
 * buttons to open the add screen or to retry. onCreate reads this context from the launching
 * intent and hands it to the adapter. Every onResume asks the presenter for page 1, and the
 * presenter answers through the view callbacks below. Loaded rows build up in dataList, while
 * page, lastPage and isLoading steer the scroll listener that requests later pages.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources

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
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources.AddExtraResourceActivity
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_plans.*
import java.io.Serializable

class ExtraResourcesTeacherActivity : BaseActivity<ExtraResourcesTeacherPresenter>(), ExtraResourcesTeacherView {

    /**
     * Page last requested; it starts at 1, grows only in the scroll listener and is reset by
     * onResume.
     */
    var page = 1
    /**
     * Highest page number reported by the latest response; a further page is requested only while
     * it exceeds page.
     */
    var lastPage = 1
    /**
     * Starts true because onResume fires the first request before any scrolling can happen.
     */
    var isLoading = true

    override fun instantiatePresenter(): ExtraResourcesTeacherPresenter {
        // Stores the API base URL under CURRENT_BASE_URL before the presenter is built.
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL","https://api.school.example/api/v1/")
        return ExtraResourcesTeacherPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the view is gone, after the superclass teardown has run.
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the one returned by Util.setLocale before the activity uses
        // it.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    /**
     * Rows loaded so far across all pages; the adapter gets this list at creation and again
     * through setData.
     */
    var dataList: MutableList<ExtraResourcesTeacherResponse.Data> = mutableListOf()
    var adapter: ExtraResourcesTeacherAdapter? = null
    var layoutManager: LinearLayoutManager? = null

    var _class: Class? = null
    var subject: IdName? = null
    var periodId: Int? = null
    var groupId: Long? = null
    var date: String? = null
    var class_group: Int? = null
    var yearLevel: YearLevelResponse.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)
        setStatusBarColor()

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.addItemDecoration(RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.VERTICAL));

        date = intent?.extras?.getString("date")
        _class = intent?.extras?.getSerializable("class") as? Class
        groupId = intent?.extras?.getLong("groupId")
        // A missing groupId extra reads as 0, which means no group
        if (groupId == 0L) groupId = null
        subject = intent?.extras?.getSerializable("subject") as? IdName
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data
        // getInt gives 0 when the extra is absent; unlike groupId, this zero is kept as a value.
        periodId = intent?.extras?.getInt("periodId")
        class_group = intent?.extras?.getInt("class_group")


        // The adapter gets the presenter and the full lesson context read above, along with the
        // shared list.
        adapter = ExtraResourcesTeacherAdapter(this, dataList, presenter, subject, _class, groupId, periodId, yearLevel,class_group, date)
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(recyclerViewOnScrollListener);

        titleTV?.text = getString(R.string.extra_resources)

        backBtn?.setOnClickListener {
            finish()
        }

        addBtn?.setOnClickListener {
            val intent = Intent(this, AddExtraResourceActivity::class.java)
            intent.putExtra("operation", "add")
            intent.putExtra("yearLevel", yearLevel)
            intent.putExtra("date", date)
            intent.putExtra("subject", subject)
            // The nullable numbers are cast to Serializable so putExtra stores them, null
            // included, under the same keys this screen reads.
            intent.putExtra("periodId", periodId as Serializable?)
            intent.putExtra("class_group", class_group as Serializable?)
            intent.putExtra("class", _class)
            intent.putExtra("groupId", groupId as Serializable?)
            startActivity(intent)
        }
        errorBtn?.setOnClickListener {
            // Relaunches the screen with its original intent, so every extra is read again and
            // page 1 is fetched anew.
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
        // Resetting on each resume, for example after coming back from the add screen, reloads
        // from page 1. subject and date must be present, or the !! throws.
        dataList = mutableListOf()
        page = 1
        lastPage = 1
        isLoading = true
        presenter.getTeacherExtraResources(subject?.id!!,_class?.id,groupId,date!!,page)
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, progressBar, recyclerView)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, progressBar, recyclerView)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, noInternetView, errorView, progressBar, recyclerView)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg?.text = getString(R.string.no_extra_resources_found)
    }

    override fun showExtraResources(response: List<ExtraResourcesTeacherResponse.Data>, last: Int) {
        recyclerView?.visibility = View.VISIBLE
        lastPage = last
        dataList.addAll(response)
        // distinct drops entries equal to ones already held, so a row returned on two pages is
        // shown once.
        dataList = dataList.distinct().toMutableList()
        isLoading = false

        // If the list is still empty after a response, the no-result view replaces the recycler.
        if (dataList.isNotEmpty()) {
            adapter?.setData(dataList)
            adapter?.notifyDataSetChanged()
        } else {
            showNoResult()
        }
    }


    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The flag stays true from each request until showExtraResources runs, so scrolling
            // cannot fire a second request for the same page.
            if (isLoading) return

            // Example: with 10 rows on screen, the first visible at position 40 and 50 in total,
            // 40 + 10 >= 50 triggers the next page.
            val visibleItemCount = layoutManager?.getChildCount() ?: 0;
            val totalItemCount = layoutManager?.getItemCount() ?: 0;
            val pastVisiblesItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            // Load the next page once the end of the list is reached
            if ((pastVisiblesItems + visibleItemCount >= totalItemCount)) {

                Log.e("Scroll", lastPage.toString())
                // With lastPage 3 and page 3, nothing more is fetched. With lastPage 3 and page 2,
                // page 3 is requested.
                if (lastPage > page) {
                    page++
                    isLoading = true
                    presenter.getTeacherExtraResources(subject?.id!!,_class?.id,groupId,date!!,page)
                }
            }
        }
    }

    override fun deleteExtraResourceSuccess(position: Int) {
        // position must be the adapter row index, because dataList is the list passed to the
        // adapter.
        dataList.removeAt((position))
        adapter?.notifyItemRemoved(position)
    }
}
