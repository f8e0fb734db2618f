/*
 * Shows a paged list of notifications through a presenter that calls back into this view. onCreate
 * wires the RecyclerView and adapter, then asks for page 1 only when the saved user type matches
 * the parent-student value; otherwise it shows the empty message. Each notificationsSuccess
 * appends to dataList and records the last page. The scroll listener then requests the next page
 * when the end of the list is visible. isLoading blocks a second request until the current reply
 * arrives.
 */
package com.lorvatro.watanyeaschools.ui.notification

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.Util
import android.view.View

class NotificationsActivity : BaseActivity<NotificationsPresenter>() , NotificationsView {

    override fun instantiatePresenter(): NotificationsPresenter {
        return NotificationsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    var adapter : NotificationsAdapter? = null
    var layoutManager : LinearLayoutManager? =null

    var page = 1
    /**
     * Total page count from the latest reply; paging stops once page reaches it.
     */
    var lastPage = 1
    /**
     * Starts true so the scroll listener stays idle until the first page arrives; only
     * notificationsSuccess sets it false.
     */
    var isLoading = true

    var dataList : MutableList<NotificationResponse.Data>  = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header)

        findViewById<TextView>(R.id.headerTV).text=getString(R.string.notifications)
        findViewById<ImageButton>(R.id.backBtn).setOnClickListener { finish() }

        layoutManager = LinearLayoutManager(this)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter starts with a copy of the empty list; notificationsSuccess later points it
        // at dataList itself.
        adapter = NotificationsAdapter(this,dataList.toMutableList())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(recyclerViewOnScrollListener)

        // The comparison is case-sensitive; any other stored value skips the request and leaves
        // isLoading true, so scrolling never pages.
        if(SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT",false))
        presenter.getNotifications(page)
        else  showNoResult()
    }

    override fun showProgressbar(){
        Util.setViewVisibility(View.GONE, findViewById(R.id.noResultView))
        findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgressbar(){
        findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.GONE
    }

    override fun showNoResult(){
        Util.setViewVisibility(View.GONE, findViewById<ConstraintLayout>(R.id.progressBar))
        Util.setViewVisibility(View.VISIBLE, findViewById(R.id.noResultView))
        findViewById<TextView>(R.id.noResultMsg).text = getString(R.string.no_notifications_found)

    }

    override fun notificationsSuccess(data: List<NotificationResponse.Data>,pageCount: Int) {
        lastPage=pageCount
        isLoading = false
        dataList.addAll(data)
        // Empty only if no page so far has returned items; a later empty page leaves the earlier
        // items shown.
        if(dataList.isEmpty()){
            showNoResult()
        }else{
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        }

    }



    // Requests the next page once the end of the list is visible
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView,
                                dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) {

            } else {
                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // The end counts as reached when visible rows plus the first visible position
                // cover all items, e.g. 10 rows visible from position 15 with 25 items gives 25 >=
                // 25.
                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                    Log.e("Scroll",lastPage.toString())
                    // With page 2 and lastPage 3, page becomes 3 and is requested; at page 3
                    // nothing more is fetched.
                    if(lastPage>page) {
                        page++


                        isLoading =true
                        presenter.getNotifications(page)
                    }

                }
            }
        }
    }

}
