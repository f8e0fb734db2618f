/*
 * Shows one list that holds either the teacher's previous chats, loaded a page at a time while
 * scrolling, or the parents of a class or group chosen through two pickers. showingOld says which
 * source owns the list, and each presenter callback for the other source is dropped. Picking a
 * year level loads classes or groups, depending on the radio choice, and picking one of those
 * loads its students' parents.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_parents_list.*

/**
 * Teacher inbox: the teacher's previous chats (paged), or the parents of a class or group picked
 * through its year level. Tapping a person opens the chat.
 */
class ParentsListActivity : BaseActivity<ParentsListPresenter>(), ParentsListView {

    // Owned here and shared by reference with ParentsListAdapter; it is only mutated in place, so
    // the adapter always reads the current rows.
    private val items = ArrayList<ParentItem>()
    private var adapter: ParentsListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    // Both picker lists are handed by reference to ATVAdapter, so the success callbacks refill
    // them in place rather than replacing them.
    private val yearLevels = ArrayList<IdName>()
    private val classesGroups = ArrayList<IdName>()
    // Null until a year level is picked; until then loadClassesGroups only resets the second
    // picker and its hint.
    private var yearLevelId: Long? = null
    /** True while the list shows the previous chats, the only paged list. */
    private var showingOld = true
    private var page = 1
    private var lastPage = 1
    // Starts true so that scrolling cannot request a page before the first previous-chats reply
    // clears it in oldParentsSuccess.
    private var isLoading = true

    override fun instantiatePresenter(): ParentsListPresenter = ParentsListPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_list)
        setStatusBarColor()

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.VERTICAL))
        adapter = ParentsListAdapter(this, items)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)

        titleTV.text = getString(R.string.parents_chat)

        // position indexes yearLevels directly; this holds because ATVAdapter never filters, so
        // drop-down positions match the list.
        setUpPicker(yearLevelATV, yearLevels) { position ->
            yearLevelId = yearLevels[position].id
            loadClassesGroups()
        }
        typeGroup.setOnCheckedChangeListener { _, _ -> loadClassesGroups() }
        setUpPicker(classGroupATV, classesGroups) { position ->
            val id = classesGroups[position].id ?: return@setUpPicker
            // showingOld is switched off before the list is cleared, so a previous-chats page
            // still in flight is discarded by oldParentsSuccess instead of appended.
            showingOld = false
            clearList()
            if (typeGroup.checkedRadioButtonId == R.id.classRadio) presenter.getClassParentsList(id)
            else presenter.getGroupParentsList(id)
        }

        oldChatsBtn.setOnClickListener { loadOldChats() }
        backBtn.setOnClickListener { finish() }
        // Retries by finishing and relaunching the same intent, which restarts every load from
        // scratch.
        errorBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }
        noInternetBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }

        presenter.getYearsLevel()
        loadOldChats()
    }

    private fun setUpPicker(view: AutoCompleteTextView, list: List<IdName>, onPicked: (Int) -> Unit) {
        view.setAdapter(ATVAdapter(this, R.layout.drop_down_text, list))
        // TYPE_NULL keeps the keyboard away so the field acts only as a picker; the drop-down
        // opens on touch once the list has items.
        view.inputType = InputType.TYPE_NULL
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN && list.isNotEmpty()) view.showDropDown()
            v.onTouchEvent(event)
        }
        view.setOnItemClickListener { _, _, position, _ -> onPicked(position) }
    }

    private fun loadClassesGroups() {
        classesGroups.clear()
        // false stops AutoCompleteTextView from filtering on this text change; it only clears the
        // shown choice.
        classGroupATV.setText("", false)
        val isClass = typeGroup.checkedRadioButtonId == R.id.classRadio
        classGroupATV.hint = getString(if (isClass) R.string.parents_select_class else R.string.parents_select_group)
        val id = yearLevelId ?: return
        if (isClass) presenter.getTeacherClasses(id) else presenter.getTeacherGroups(id)
    }

    private fun loadOldChats() {
        showingOld = true
        clearList()
        // Paging restarts at page 1, and isLoading blocks scroll loads until that page arrives.
        page = 1
        lastPage = 1
        isLoading = true
        presenter.getOldParentsList(page)
    }

    private fun clearList() {
        items.clear()
        adapter?.notifyDataSetChanged()
    }

    // Appends rather than replaces, so previous-chats pages add up; callers clear the list first
    // when switching source.
    private fun showItems(newItems: List<ParentItem>) {
        items.addAll(newItems)
        adapter?.notifyDataSetChanged()
        if (items.isEmpty()) showNoResult() else {
            Util.setViewVisibility(View.GONE, noResultView)
            Util.setViewVisibility(View.VISIBLE, recyclerView)
        }
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Loads the next page once the last row is visible. Example: childCount 10, first
            // visible 15 and itemCount 25 give 25 >= 25; with lastPage 3 and page 1, page becomes
            // 2 and isLoading blocks more requests until oldParentsSuccess.
            if (!showingOld || isLoading) return
            val visibleItemCount = layoutManager?.childCount ?: 0
            val totalItemCount = layoutManager?.itemCount ?: 0
            val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition() ?: 0
            if (visibleItemCount + firstVisibleItem >= totalItemCount && lastPage > page) {
                page++
                isLoading = true
                presenter.getOldParentsList(page)
            }
        }
    }

    override fun yearsLevelSuccess(response: List<IdName>) {
        yearLevels.clear()
        yearLevels.addAll(response)
    }

    override fun classesSuccess(response: List<IdName>) {
        classesGroups.clear()
        classesGroups.addAll(response)
    }

    override fun groupsSuccess(response: List<IdName>) {
        classesGroups.clear()
        classesGroups.addAll(response)
    }

    // Students whose parent has no user_id are skipped because a chat needs a receiver id; the row
    // shows the parent's name, or the student's if that is null, with the student's name in the
    // details line.
    override fun newParentsSuccess(response: List<ParentsListResponse.Student>) {
        if (showingOld) return
        showItems(response.filter { it.parent?.user_id != null }.map {
            ParentItem(it.parent?.user_id, it.parent?.name ?: it.name, getString(R.string.parent_of, it.name ?: ""))
        })
    }

    override fun oldParentsSuccess(response: List<OldParentsListResponse.Data>, lastPage: Int?) {
        if (!showingOld) return
        // A null lastPage counts as 1, so no further page is requested.
        this.lastPage = lastPage ?: 1
        isLoading = false
        showItems(response.map { ParentItem(it.id, it.name, null) })
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView)
        progressBar.visibility = View.VISIBLE
    }

    /**
     * The presenter gives no callback for an empty class or group, so an empty list after a load
     * shows the no-result message.
     */
    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
        if (items.isEmpty()) showNoResult()
    }

    private fun showNoResult() {
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg.text = getString(R.string.no_parents_found)
    }

    // Each failure state hides the list, the progress bar and the other messages, so only one of
    // them shows.
    override fun showNetworkFailure() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }
}
