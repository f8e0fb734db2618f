/*
 * Shows a teacher's merits for one class and date as a paged, searchable list, and opens a screen
 * for adding a merit. The activity reads class, group, subject, year level, period, class group
 * and date from its intent extras and builds the adapter over dataList. It asks the presenter for
 * page 1 on every resume and on every change to the search text. The presenter answers through the
 * view methods: showMerits appends a page and clears isLoading, which lets the scroll listener ask
 * for the next page until lastPage is reached. Error, no-network and empty-result callbacks switch
 * which state view is visible.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit.AddMeritActivity
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_teacher_merits.*

class MeritsTeacherActivity : BaseActivity<MeritsTeacherPresenter>(), MeritsTeacherView {



    // Kept as a field so the scroll listener can read child and item counts from it; the listener
    // uses !!, so it must be set before any scroll.
    var layoutManager: LinearLayoutManager? = null
    var adapter: MeritsTeacherAdapter? = null
    var date: String? = null
    var _class: Class? = null
    var subject: IdName? = null
    var yearLevel: YearLevelResponse.Data? = null
    // Holds null when the extra is missing or 0, so a group id reaches the presenter only when one
    // was actually passed.
    var groupId: Long? = null
    // Bundle.getInt gives 0 for a missing key, and that 0 is kept and forwarded to the adapter and
    // to AddMeritActivity.
    var periodId: Int? = null
    var class_group : Int? = null

    // The rows on screen. Reloads replace this reference with a new list, so updateData has to
    // point adapter.data at it again.
    var dataList: MutableList<MeritsTeacherResponse.Data> = mutableListOf()
    // Gets the same page appends and the same removals as dataList.
    var unfilteredDataList: MutableList<MeritsTeacherResponse.Data> = mutableListOf()

    // The last page requested, starting at 1. It only grows through the scroll listener and is
    // reset on reload.
    var page: Int = 1
    // The page count taken from the latest showMerits response. The next page is fetched only
    // while this exceeds page.
    var lastPage: Int = 1
    var isLoading = true

    // Stores a base URL under "CURRENT_BASE_URL" before the presenter is built, so the value is
    // saved before the presenter exists.
    override fun instantiatePresenter(): MeritsTeacherPresenter {
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL",
            "https://backend.example/api/v1/")
        return MeritsTeacherPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    // Wraps the base context so the locale chosen by Util.setLocale applies to the resources of
    // this screen.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_merits)
        setStatusBarColor()
        // Later fetches use date!!, so the activity needs a "date" extra or the first fetch
        // throws.
        date = intent?.extras?.getString("date")
        // A safe cast yields null for a missing or wrongly typed extra instead of throwing.
        _class = intent?.extras?.getSerializable("class") as? Class?
        groupId = intent?.extras?.getLong("groupId")
        // 0 means no group was passed
        if (groupId == 0L) groupId = null
        subject = intent?.extras?.getSerializable("subject") as? IdName?
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data?
        periodId = intent?.extras?.getInt("periodId")
        class_group = intent?.extras?.getInt("class_group")

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addItemDecoration(RecyclerViewItemDecoration(20,
            RecyclerViewItemDecoration.VERTICAL))
        recyclerView?.visibility = View.VISIBLE
        adapter = MeritsTeacherAdapter(this,
            dataList,
            presenter,
            subject,
            _class,
            groupId,
            periodId,
            yearLevel,
            class_group,
            date)
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(recyclerViewOnScrollListener)

        searchET?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(txt: Editable) {
                // Fresh lists instead of clear(), so a page that arrives late for the old query is
                // added to a list that is no longer shown.
                dataList = mutableListOf()
                unfilteredDataList = mutableListOf()
                page = 1
                lastPage = 1
                // Stays true until showMerits runs, so the scroll listener asks for no further
                // page while a fetch is pending. After an error it stays true, so scrolling loads
                // nothing until the list is reloaded.
                isLoading = true
                // Restarts from page 1 with the new text as the search term.
                presenter.getTeacherMerits(_class?.id,
                    groupId,
                    date!!,
                    page,
                    txt.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        titleTV?.text = getString(R.string.merits)
        backBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Forwards this screen's context to AddMeritActivity with operation "add". The list is
        // reloaded by onResume when the user comes back.
        addBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MeritsTeacherActivity,
                    AddMeritActivity::class.java)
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
        })


        // Restarts this activity with its own intent, so every extra is read again and the fetch
        // runs from scratch.
        errorBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                startActivity(intent)
            }
        })

        noInternetBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                startActivity(intent)
            }
        })
    }

    // Runs after onCreate and on every return to the screen, so the list is always rebuilt from
    // page 1 using the current search text.
    override fun onResume() {
        super.onResume()
        dataList = mutableListOf()
        unfilteredDataList = mutableListOf()
        page = 1
        lastPage = 1
        isLoading = true
        presenter.getTeacherMerits(_class?.id,
            groupId,
            date!!,
            page,
            searchET?.text?.toString())
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) return
            var visibleItemCount = layoutManager!!.childCount
            var totalItemCount = layoutManager!!.itemCount
            var firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
            // Example: 5 children visible, first visible at 15, 20 items; 5 + 15 ≥ 20, so the end
            // of the list is on screen.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                Log.e("Scroll", lastPage.toString())
                // With page 1 and lastPage 3, page becomes 2 and that page is requested. Once page
                // reaches lastPage, nothing more is fetched.
                if (lastPage > page) {
                    page++
                    isLoading = true
                    presenter.getTeacherMerits(_class?.id,
                        groupId,
                        date!!,
                        page,
                        searchET?.text?.toString())
                }
            }
        }
    }

    // Hides the error and no-network views but leaves noResultView as it is.
    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, errorView, noInternetView)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    // Hides the list and the progress bar as well, leaving only the no-network view with its retry
    // button.
    override fun showNetworkFailure() {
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
        noResultMsg.setText(getString(R.string.no_merits_found))
    }

    // Appends one page to both lists, then clears isLoading so that scrolling may ask for the next
    // page.
    override fun showMerits(response: MutableList<MeritsTeacherResponse.Data>, last: Int) {
        lastPage = last
        dataList.addAll(response)
        unfilteredDataList.addAll(response)
        isLoading = false
        updateData()
    }

    // Removes the same object from the unfiltered list before the positional removal, while
    // dataList[position] still refers to it.
    override fun deleteMeritSuccess(position: Int) {
        unfilteredDataList.remove(dataList[position])
        dataList.removeAt(position)
        adapter?.notifyItemRemoved(position)
        Toast.makeText(getContext(), getText(R.string.completed_successfully), Toast.LENGTH_SHORT)
            .show()
    }

    // An empty list after a load falls through to showNoResult, which hides the RecyclerView.
    fun updateData() {
        if (dataList.isNullOrEmpty().not()) {
            recyclerView.visibility = View.VISIBLE
            Util.setViewVisibility(View.GONE, noResultView)
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        } else {
            showNoResult()
        }
    }
}
