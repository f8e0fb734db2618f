/*
 * Shows a student's merits as a paged list, with a summary of medal and certificate counts above
 * it. onCreate reads the student id from the STUDENT extra and asks the presenter for page 1 and
 * for the counts, and the presenter answers through the MeritsView callbacks. showResult adds each
 * page to dataList, which is the list the adapter holds. A scroll listener asks for the next page
 * once the end of the list is visible, while isLoading is false and lastPage is above page.
 * pageFailed steps page back so that the next scroll asks for the same page again.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit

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
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.adapters.ImageIconAdapter
import com.lorvatro.watanyeaschools.utils.Util

class MeritActivity : BaseActivity<MeritsPresenter>(), MeritsView {


    var adapter: MeritsAdapter? = null

    /**
     * The scroll listener reads its child and item counts from this; onCreate sets it to a
     * one-column GridLayoutManager, which is a LinearLayoutManager.
     */
    var layoutManager: LinearLayoutManager? = null
    /**
     * Starts true so that scrolling cannot ask for a page before the first one arrives; each
     * request sets it, and showResult or pageFailed clears it.
     */
    var isLoading: Boolean = true
    /**
     * page is the last page asked for; lastPage is the last page the server reported and starts at
     * 1, so no paging happens before the first result.
     */
    var page = 1
    var lastPage = 1
    /**
     * The adapter is given this same list instance, so each page's items add to the rows already
     * shown.
     */
    var dataList = mutableListOf<MeritsResponse.Data>()

    override fun instantiatePresenter(): MeritsPresenter {
        // The base url is saved under CURRENT_BASE_URL before the presenter is built and before
        // onCreate makes any request.
        SharedPreferenceHelper.saveValue(
            "CURRENT_BASE_URL",
            "https://sms.example/api/v1/"
        )
        return MeritsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merit)

        findViewById<TextView>(R.id.headerTV)?.text = resources.getString(R.string.merits)
        findViewById<ImageButton>(R.id.backBtn)?.setOnClickListener {
            finish()
        }
        layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        adapter = MeritsAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // The content container stays hidden until showResult makes it visible.
        Util.setViewVisibility(View.GONE, findViewById<ConstraintLayout>(R.id.containerLayout))
        isLoading = true
        // Both requests need the STUDENT Long extra; if the intent has no extras, the !! throws.
        presenter.getMerits(intent?.extras?.getLong("STUDENT")!!, page)
        presenter.getMeritsCount(intent?.extras?.getLong("STUDENT")!!)

        findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, findViewById<View>(R.id.noResultView))
        findViewById<ConstraintLayout>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ConstraintLayout>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(
            View.GONE,
            findViewById<ConstraintLayout>(R.id.containerLayout),
            findViewById<ConstraintLayout>(R.id.progressBar)
        )
        Util.setViewVisibility(View.VISIBLE, findViewById<View>(R.id.noResultView))
        findViewById<TextView>(R.id.noResultMsg)?.text = getString(R.string.no_merits_found)
    }

    override fun showMeritsCount(response: MeritsCountResponse) {
        findViewById<TextView>(R.id.meritsCountTV)?.text =
            "${getString(R.string.mark)} + ${response.data?.number_of_medals}"
        findViewById<TextView>(R.id.certificatesTV)?.text =
            "${getString(R.string.certificates)}: ${response.data?.number_of_certificates}"

        // These locals shadow the layoutManager and adapter fields, so the paging listener keeps
        // working on the main merits list.
        var layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.meritsRecycler).layoutManager = layoutManager
        // Gets the mark drawable and the medal count, with 0 when the count is null.
        var adapter = ImageIconAdapter(
            this,
            R.drawable.mark,
            response.data?.number_of_medals ?: 0,
            null
        )
        findViewById<RecyclerView>(R.id.meritsRecycler).adapter = adapter

        // A null certificate list gives an adapter with no rows.
        var certificatesAdapter = CertificatesAdapter(this, response.data?.appreciation_certificate)
        findViewById<RecyclerView>(R.id.certificatesRecycler).adapter = certificatesAdapter
    }

    override fun showResult(response: List<MeritsResponse.Data>, last: Int) {
        Util.setViewVisibility(
            View.GONE,
            findViewById<View>(R.id.noResultView),
            findViewById<ConstraintLayout>(R.id.progressBar)
        )
        Util.setViewVisibility(View.VISIBLE, findViewById<ConstraintLayout>(R.id.containerLayout))
        // lastPage is replaced on every result, so paging stops once page reaches the latest value
        // the server sent.
        lastPage = last
        dataList.addAll(response)
        isLoading = false
        // The check runs on the whole list built so far, so the no-result view appears only when
        // no page has given any item.
        if (dataList.isNotEmpty()) {
            // notifyDataSetChanged rebinds every row, not just the new page.
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        } else
            showNoResult()
    }

    override fun pageFailed() {
        // The page that failed is asked again at the next scroll to the end.
        if (page > 1) page--
        isLoading = false
    }

    /**
     * This is a property initializer, so it runs at construction and exists when onCreate
     * registers it, even though it is declared further down.
     */
    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isLoading)
                    return
                // childCount counts only the rows now attached; itemCount counts every item in the
                // adapter.
                val visibleItemCount = layoutManager?.childCount ?: 0
                val totalItemCount = layoutManager?.itemCount ?: 0
                val pastVisibleItems =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // Load the next page once the end of the list is reached
                if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                    Log.e("Scroll", lastPage.toString())
                    // Setting isLoading before the call stops further scroll events from sending
                    // the same request again.
                    if (lastPage > page ) {
                        page += 1
                        isLoading = true
                        presenter.getMerits(
                            intent?.extras?.getLong("STUDENT")!!,
                            page
                        )
                    }
                }
            }
        }


}
