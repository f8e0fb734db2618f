/*
 * Lists one student's discipline records and loads more as the user scrolls. onCreate builds the
 * list around dataList, asks the presenter for page 1 and then adds the scroll listener. Replies
 * come back through showResult or the other DisciplinesView callbacks. Each page is appended to
 * dataList, the same list the adapter holds, and the reply's last page number is kept in lastPage.
 * The listener asks for another page only while isLoading is false and page is below lastPage.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.disciplines

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.utils.Util
import kotlinx.android.synthetic.main.activity_list_header.*

/**
 * Shows the discipline records of the student passed as a Long extra under "STUDENT_ID", page by page.
 */
class DisciplinesActivity : BaseActivity<DisciplinesPresenter>(), DisciplinesView {
    var layoutManager: GridLayoutManager? = null
    var adapter: DisciplinesAdapter? = null
    // Null when the intent has no extras; Bundle.getLong gives 0 when extras exist without this
    // key.
    private var studentId: Long? = null

    // Last page requested; starts at 1 and is raised only by the scroll listener.
    var page = 1
    var lastPage = 1
    // Starts true so scrolling before the first reply requests nothing; showResult clears it.
    var isLoading = true
    var dataList: MutableList<DisciplinesResponse.Data> = mutableListOf()

    override fun instantiatePresenter(): DisciplinesPresenter = DisciplinesPresenter(this)

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header)
        headerTV.text = resources.getString(R.string.disciplines)
        backBtn.setOnClickListener { finish() }

        // A one-column grid lays out like a vertical list; GridLayoutManager extends
        // LinearLayoutManager, which the scroll listener's cast relies on.
        layoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = layoutManager
        adapter = DisciplinesAdapter(this, dataList)
        recyclerView.adapter = adapter

        studentId = intent?.extras?.getLong("STUDENT_ID")
        presenter.getDisciplines(studentId, page)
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

    override fun showResult(response: List<DisciplinesResponse.Data>, last: Int) {
        Util.setViewVisibility(View.GONE, noResultView, progressBar)
        Util.setViewVisibility(View.VISIBLE, recyclerView)
        lastPage = last
        isLoading = false
        // Appending keeps earlier pages, so an empty later page leaves the shown rows as they
        // were.
        dataList.addAll(response)
        // The presenter sends empty pages here too, so the empty state is decided on the whole list.
        if (dataList.isEmpty()) showNoResult()
        else {
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        }
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) return
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // Example: 10 rows loaded, 6 laid out and the first visible at position 4 give 6 + 4
            // >= 10, so the end of the list is on screen.
            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                Log.e("Scroll", lastPage.toString())
                // Example: with lastPage 3, pages 2 and 3 are requested in turn and at page 3
                // nothing more is asked; isLoading then blocks new requests until showResult
                // answers.
                if (lastPage > page) {
                    page++
                    isLoading = true
                    presenter.getDisciplines(studentId, page)
                }
            }
        }
    }
}
