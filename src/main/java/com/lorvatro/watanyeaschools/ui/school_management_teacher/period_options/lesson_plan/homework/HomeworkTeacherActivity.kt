/*
 * Shows the teacher's homework as a paged list whose rows the presenter supplies through the view
 * callbacks. Picking a class or subject, typing in the search box or coming back to the screen all
 * call reload, which starts again from page 1. Scrolling to the bottom asks for the next page
 * while lastPage is above page. dataList is shared with the adapter through setData, so replacing,
 * appending to or removing from it must be followed by a notify call. The sent and answered
 * counters let showHomework throw away replies that later requests have made out of date.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework.AddHomeworkActivity
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_homework_teacher.*

/**
 * The teacher's homework, paged, filtered by class, subject and keyword. Opened with no extras.
 */
class HomeworkTeacherActivity : BaseActivity<HomeworkTeacherPresenter>(), HomeWorkTeacherView {

    // reload swaps in a new list and hands it to the adapter, so never keep a reference to an
    // older dataList.
    var dataList: MutableList<HomeworkTeacherResponse.Data> = mutableListOf()
    var adapter: HomeworkTeacherAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    // page is the last page requested and lastPage is the count reported by the server; both go
    // back to 1 on reload.
    var page = 1
    var lastPage = 1
    // Starts true so the scroll listener cannot ask for more before the first reply; showHomework
    // sets it false once a page has been added.
    var isLoading = true

    private val classesList = ArrayList<IdName>()
    private val subjectsList = ArrayList<IdName>()
    // null means no filter of that kind is sent to getTeacherHomework.
    var classId: Long? = null
    var subjectId: Long? = null
    /**
     * List requests sent and answered. Replies to a burst of requests may come in any order,
     * so once the last one is in, the list is asked for once more and that reply is shown.
     */
    private var sent = 0
    private var answered = 0
    // Set when a reply came in while later requests were still open. The last reply then reloads
    // instead of being shown. Example: three requests are sent; replies 1 and 2 give answered 1
    // and 2, both below 3, and are dropped; reply 3 reaches 3 and, since dropped is set, reloads
    // (sent 4); reply 4 gives 4 = 4 with dropped clear and is shown.
    private var dropped = false

    override fun instantiatePresenter(): HomeworkTeacherPresenter = HomeworkTeacherPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_teacher)
        setStatusBarColor()

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.VERTICAL))
        adapter = HomeworkTeacherAdapter(this, dataList, presenter)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)

        titleTV.text = getString(R.string.home_work)

        // A new class voids the chosen subject, so the subject and its list are cleared, the
        // subjects of that class are fetched and the list reloads with only the class filter.
        setUpPicker(classATV, classesList) { position ->
            classId = classesList[position].id
            subjectId = null
            subjectATV.setText("", false)
            subjectsList.clear()
            presenter.getTeacherSubjects(classId)
            reload()
        }
        setUpPicker(subjectATV, subjectsList) { position ->
            subjectId = subjectsList[position].id
            reload()
        }

        // Every edit reloads, so fast typing sends a burst of requests that the sent/answered
        // counting sorts out.
        searchET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(txt: Editable) {
                reload()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        backBtn.setOnClickListener { finish() }
        addBtn.setOnClickListener {
            startActivity(Intent(this, AddHomeworkActivity::class.java).putExtra("operation", "add"))
        }
        // Restarts the screen with its own intent, which reruns onCreate and onResume.
        errorBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }
        noInternetBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }

        // Only the classes are fetched here; the first homework page comes from onResume, which
        // runs after onCreate and again on return from adding or editing.
        presenter.getTeacherClasses()
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    /**
     * Loads page 1 again with the current filters.
     */
    private fun reload() {
        dataList = mutableListOf()
        adapter?.setData(dataList)
        adapter?.notifyDataSetChanged()
        page = 1
        lastPage = 1
        isLoading = true
        loadPage()
    }

    private fun loadPage() {
        // A blank search box is sent as null rather than as an empty keyword.
        sent++
        presenter.getTeacherHomework(subjectId, classId, null, null, page, searchET.text?.toString()?.takeIf { it.isNotBlank() })
    }

    // The lists are filled in place by showClasses and showSubjects and never replaced, so the
    // list given here stays the one that gets the data. TYPE_NULL keeps the keyboard from opening.
    // A touch opens the dropdown only when there is something to pick. The touch is then passed on
    // to the view's normal handling.
    private fun setUpPicker(view: AutoCompleteTextView, items: List<IdName>, onPicked: (Int) -> Unit) {
        view.setAdapter(ATVAdapter(this, R.layout.drop_down_text, items))
        view.inputType = InputType.TYPE_NULL
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN && items.isNotEmpty()) view.showDropDown()
            v.onTouchEvent(event)
        }
        view.setOnItemClickListener { _, _, position, _ -> onPicked(position) }
    }

    // Asks for the next page once the last row is on screen. Example: 10 rows, first visible 4, 6
    // on screen gives 4 + 6 >= 10; with page 1 and lastPage 3, page 2 is requested. isLoading
    // holds off further requests until that page arrives.
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) return
            val visibleItemCount = layoutManager?.childCount ?: 0
            val totalItemCount = layoutManager?.itemCount ?: 0
            val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition() ?: 0
            if (visibleItemCount + firstVisibleItem >= totalItemCount && lastPage > page) {
                page++
                isLoading = true
                loadPage()
            }
        }
    }

    // Hides every other state so only the spinner shows while a request runs.
    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        // Counts every open request as answered, so the reply to the next request is not treated
        // as stale. Example: sent 2, answered 0, then failure gives answered 2; a retry gives sent
        // 3, and its reply brings answered to 3 and is shown.
        answered = sent
        Util.setViewVisibility(View.GONE, noResultView, errorView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        answered = sent
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    // Also hides the list, so showHomework has to make it visible again.
    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, noInternetView, errorView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg.text = getString(R.string.no_homework_found)
    }

    override fun showHomework(response: List<HomeworkTeacherResponse.Data?>?, last: Int) {
        // Pre-increment: this reply is counted before it is compared with the number sent.
        if (++answered < sent) { dropped = true; return }
        // The kept reply may belong to older filters, so the list is fetched once more and this
        // reply is thrown away.
        if (dropped) { dropped = false; reload(); return }
        lastPage = last
        // Pages are appended, so page 2 follows page 1 in the same list; null rows are skipped.
        dataList.addAll(response?.filterNotNull() ?: emptyList())
        isLoading = false
        // Set visible before the empty check because an earlier error or empty state may have
        // hidden it.
        recyclerView.visibility = View.VISIBLE
        if (dataList.isNotEmpty()) {
            adapter?.setData(dataList)
            adapter?.notifyDataSetChanged()
        } else {
            showNoResult()
        }
    }

    // Refilled in place so the dropdown's list keeps its reference; null entries are skipped.
    override fun showClasses(response: List<IdName?>?) {
        classesList.clear()
        classesList.addAll(response?.filterNotNull() ?: emptyList())
    }

    // Same in-place refill for the subject dropdown.
    override fun showSubjects(response: List<IdName?>?) {
        subjectsList.clear()
        subjectsList.addAll(response?.filterNotNull() ?: emptyList())
    }

    // Removes the row at the position the adapter passed to deleteHomeWork and animates just that
    // row. When the last row goes, it switches to the empty state.
    override fun deleteHomeworkSuccess(position: Int) {
        dataList.removeAt(position)
        adapter?.notifyItemRemoved(position)
        if (dataList.isEmpty()) showNoResult()
    }
}
