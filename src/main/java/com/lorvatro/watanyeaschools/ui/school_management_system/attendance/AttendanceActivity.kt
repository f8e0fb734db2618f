/*
 * Shows a student's attendance one day at a time, with a strip of school days for a
 * Saturday-to-Friday week above a paged list of records. onCreate asks the presenter for the
 * absence count, the school days and the subjects. showDays sets the date to today and hands off
 * to checkDayIndex, which builds the week's dates and requests page 1; each page then arrives in
 * showResult and is appended. Day taps arrive as DaysEventBus events and filters as
 * SubjectDateEventBus events. Both reset the list and page before fetching again, using the
 * filterDate, selectedSubjectId, page and dataList they share with the scroll listener.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.adapters.DaysAdapter
import com.lorvatro.watanyeaschools.ui.common.event_bus.DaysEventBus
import com.lorvatro.watanyeaschools.ui.common.event_bus.SubjectDateEventBus
import com.lorvatro.watanyeaschools.ui.common.models.DaysResponse
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_attendance.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements AttendanceView, so the presenter reports results and failures through the overriding
 * methods below.
 */
class AttendanceActivity : BaseActivity<AttendancePresenter>(), AttendanceView {
    private var studentId: Long? = null
    /**
     * School days from the presenter; checkDayIndex reads each id as a weekday slot, 0 for
     * Saturday through 6 for Friday.
     */
    private var daysList = listOf<DaysResponse.Days.Day>()
    private var selectedDateMonth: String? = null
    private var selectedDateDay: Int? = null
    private var monthDaysCount: Int? = null
    private var selectedSubjectId: Long? = null
    /**
     * The day whose attendance is fetched, as yyyy-MM-dd: today after showDays, then a date from
     * dateList or from a filter event.
     */
    private var filterDate: String? = null
    /**
     * Decides whether the filter button opens the filter dialog or offers a reset, and is passed
     * to DaysAdapter.
     */
    var isFilter = false
    var subjectsList = listOf<IdName>()
    /**
     * The fixed English locale keeps the yyyy-MM-dd text the same whatever locale
     * attachBaseContext applies.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private var daysAdapter: DaysAdapter? = null
    /**
     * The dates of the current week that have a school day in daysList, in week order; day events
     * index into it by position.
     */
    private var dateList = arrayListOf<String>()
    private var dialog: Dialog? = null
    var layoutManager: LinearLayoutManager? = null
    var adapter: AttendanceAdapter? = null
    /**
     * page is the last page requested and lastPage the count from the latest response; paging
     * stops once they are equal.
     */
    var page = 1
    var lastPage = 1
    var isLoading = true

    /**
     * Set from the position of filterDate in dateList, or left null when that date is not a school
     * day.
     */
    private var selectedDayId: Int? = null
    private var selectedDayPosition: Int? = null
    /**
     * Replaced with a new list when the day or filter changes and cleared in place on reset; the
     * adapter is pointed at it each time.
     */
    var dataList : MutableList<AttendanceResponse.Data> = mutableListOf()

    override fun instantiatePresenter(): AttendancePresenter {
        // The base URL is written under CURRENT_BASE_URL each time a presenter is created, before
        // the presenter is built.
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL", "https://sms.example/api/v1/")

        return AttendancePresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register call in onCreate, so no events reach the
        // activity after it is destroyed.
        presenter.onViewDestroyed()
        EventBus.getDefault().unregister(this)
    }

    override fun attachBaseContext(newBase: Context?) {
        // newBase!! throws if the system passes null; otherwise the context is wrapped by
        // Util.setLocale before use.
        super.attachBaseContext(Util.setLocale(newBase!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_attendance)
        headerTV.text = resources.getString(R.string.attendance_timetable)
        backBtn.setOnClickListener { finish() }

        // With no extras studentId stays null and the !! calls below throw; with extras but no
        // key, getLong gives 0.
        studentId = intent?.extras?.getLong("STUDENT_ID")
        Util.setViewVisibility(
            View.GONE,
            noResultView,
            recyclerView,
            progressBar,
            daysRecyclerView
        )

        // A one-column grid; the scroll listener reads it as a LinearLayoutManager, which
        // GridLayoutManager extends.
        layoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(RecyclerViewItemDecoration(0, RecyclerViewItemDecoration.GRID))

        // filterDate is still null here; showResult hands the adapter the current date with each
        // page.
        adapter = AttendanceAdapter(this, dataList, filterDate)
        recyclerView.adapter = adapter
        // The days response drives the first attendance fetch through showDays, and the subjects
        // feed the filter dialog.
        presenter.getAbsenceCount(studentId!!)
        presenter.getDays(studentId!!)
        presenter.getSubjects(studentId!!)
        filterBtn.visibility = View.VISIBLE
        filterBtn.setOnClickListener {
            // Unfiltered, the button opens the filter dialog with the loaded subjects; filtered,
            // it asks for confirmation and then calls resetFilter.
            if (!isFilter){
                Dialogs.showFilterDialog(this,getString(R.string.filter_attendance), subjectsList, true)
            }else{

                Dialogs.showMessageTwoButtonsDialog(this,resources.getString(R.string.reset_filter_meaasege)){
                    resetFilter()
                }

            }
        }

        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    private fun showDatePicker() {
        // Initialize
        val calendar: Calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(
            this,
            { view, year, month, dayOfMonth ->
                selectedDateMonth =  "$year-${month + 1}-$dayOfMonth"
                this.dialog!!.findViewById<MaterialButton>(R.id.dateBtn).setText(formatter.format(formatter.parse(selectedDateMonth.toString())))
                Log.e("Date: ", selectedDateMonth.toString())


            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // show dialog
        dialog.show()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showFilterDialog() {
        dialog = Dialog(this)

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_filter_subject_date)

        val window: Window? = dialog!!.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.show()



        // Setup Date Button
        dialog!!.findViewById<MaterialButton>(R.id.dateBtn).setOnClickListener {
            showDatePicker()
        }


        // Setup subject ATV

        Log.e("adapter: ", subjectsList.toString())
        val adapter = ATVAdapter(this,R.layout.text_view_drop_down,subjectsList)
        dialog!!.findViewById<AutoCompleteTextView>(R.id.subjectATV).setAdapter(adapter)
        dialog!!.findViewById<AutoCompleteTextView>(R.id.subjectATV).setThreshold(1)
        dialog!!.findViewById<AutoCompleteTextView>(R.id.subjectATV).setInputType(0)
        Log.e("adapter count: ", adapter.count.toString())

        dialog!!.findViewById<AutoCompleteTextView>(R.id.subjectATV).setOnTouchListener { v, event ->
            if (event != null) {
                if(event.action == MotionEvent.ACTION_DOWN) {
                    if (subjectsList.isNotEmpty())
                        dialog!!.findViewById<AutoCompleteTextView>(R.id.subjectATV).showDropDown()
                }
            }
            return@setOnTouchListener v?.onTouchEvent(event)?:true
        }
        dialog!!.findViewById<AutoCompleteTextView>(R.id.subjectATV).setOnItemClickListener { _, _, position, _ ->

            selectedSubjectId = subjectsList[position].id!!
            
        }
        dialog!!.findViewById<MaterialButton>(R.id.applyFilterBtn).setOnClickListener {
            if (selectedSubjectId != null || selectedDateMonth != null)   {
                if (selectedDateMonth != null && selectedDateMonth!!.isNotEmpty()){
                    filterDate = formatter.format(formatter.parse(selectedDateMonth + "-" + selectedDateDay.toString()))
                    Log.e("selectedDateMonth: ", selectedDateMonth!!)

                    isFilter = true
                    page = 1
                    lastPage = 1
                    dataList = mutableListOf()
                    recyclerView.adapter = AttendanceAdapter(this, dataList, filterDate)
                    checkDayIndex()
                }else{
                    presenter.getAttendance(studentId!!, selectedSubjectId,null, page)

                }
                dialog!!.dismiss()
                clearFilterVariables()

            }

        }


        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Used by resetFilter; dataList.clear() empties the very list object the adapter currently
     * holds.
     */
    private fun clearFilterVariables(){
        isFilter = false
        filterDate = null
        selectedSubjectId = null
        dataList.clear()
    }

    override fun showProgressbar() {
        // Hides the no-result view so it and the spinner are never shown together.
        Util.setViewVisibility(View.GONE, noResultView)
        progressBar.visibility = View.VISIBLE

    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, recyclerView,progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg.text = getString(R.string.no_content_msg)
    }

    /**
     * Only stored; subjectsList is read when the filter dialog opens, so an empty list until this
     * arrives gives an empty choice.
     */
    override fun showSubjects(response: List<IdName>) {
        subjectsList = response
        Log.e("showSubjects: ", response.toString())
    }

    override fun showDays(response: List<DaysResponse.Days.Day>) {
        daysList = response
        // The first screen always opens on today, whose week checkDayIndex then builds.
        filterDate = formatter.format(Date())
        checkDayIndex()

        val layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        daysRecyclerView.layoutManager = layoutManager
        daysRecyclerView.addItemDecoration(RecyclerViewItemDecoration(10, RecyclerViewItemDecoration.HORIZONTAL))

        Util.setViewVisibility(
            View.VISIBLE,
            daysRecyclerView
        )

    }

    /**
     * Rebuilds dateList for the week containing filterDate, picks the matching day and requests
     * page 1 of that day's attendance.
     */
    private fun checkDayIndex(){
        dateList = arrayListOf()
        page = 1
        selectedDayPosition = null
        selectedDayId = null

        val calendar = Calendar.getInstance()
        // The week runs from Saturday to Friday whatever the locale, so a Saturday opens its own
        // week.
        calendar.firstDayOfWeek = Calendar.SATURDAY
        // filterDate must be yyyy-MM-dd here, or parse throws.
        calendar.time = formatter.parse(filterDate)


            //  get the starting date of the current week
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
            // With the week starting Saturday, setting SUNDAY lands on the Sunday of filterDate's
            // week and one day back gives its Saturday. Example: a Wednesday goes to the Sunday
            // just before it, then to the Saturday before that.
            calendar.add(Calendar.DAY_OF_WEEK, -1)
            val saturdayResult: List<DaysResponse.Days.Day> = daysList.filter {  it.id == 0 }
            if (saturdayResult.size > 0) {
                dateList.add(formatter.format(calendar.time))
            }


        // Moves to Sunday; the loop walks Sunday to Friday, matching ids 1 to 6 and adding a date
        // only when that id exists in daysList.
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        for (i in 0..5) {
            Log.e("day: ", formatter.format(calendar.time))
            val result: List<DaysResponse.Days.Day> = daysList.filter {  it.id == (i+1) }
            if (result.size > 0) {
                dateList.add(formatter.format(calendar.time))
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1)

        }

        // Example: with days 0 to 4 and a Wednesday filterDate, dateList holds Saturday to
        // Wednesday and the match is at position 4.
        for (i in dateList.indices){
            if (filterDate == dateList[i]) {
                selectedDayPosition = i
                break
            }
        }
        Log.e("dateList: ", dateList.toString())

        if (selectedDayPosition != null){
            // The match position in dateList is used as the index into daysList, so both lists are
            // read position by position.
            selectedDayId = daysList[selectedDayPosition!!].id
        }
        Log.e("selectedDayId: ", "$selectedDayId - $selectedDayPosition")


        // A new adapter is built on every call so the strip reflects the current isFilter and
        // selected day.
        daysAdapter = DaysAdapter(this, daysList, isFilter , selectedDayId)
        daysRecyclerView.adapter = daysAdapter
        daysAdapter!!.notifyDataSetChanged()
        Log.e("filter: ", "$studentId - $selectedSubjectId - $filterDate")
        // dataList is not cleared here; callers replace or clear it first, or the new page is
        // appended to old rows.
        presenter.getAttendance(studentId!!, selectedSubjectId,filterDate, page)

    }

    /**
     * Called once per page; lastPage comes from the response, and clearing isLoading lets the
     * scroll listener ask for the next page.
     */
    override fun showResult(response: AttendanceResponse, last: Int) {
        Util.setViewVisibility(  View.GONE, noResultView,progressBar)
        Util.setViewVisibility(View.VISIBLE, recyclerView)

        lastPage = last
        isLoading = false

        // Pages accumulate; response.data!! throws if the response has no data list.
        dataList.addAll(response.data!!)
        // Kotlin's sortBy places records with no period first, then the rest by period id.
        dataList.sortBy { it.period?.id }
        // An empty result on page 1 switches to the no-result view instead of an empty list.
        if (dataList.isNotEmpty()){
            adapter?.data = dataList
            adapter?.filterDate = filterDate
            adapter?.notifyDataSetChanged()

        }else{
            showNoResult()
        }

    }

    override fun pageFailed() {
        // The page that failed is asked again at the next scroll to the end.
        if (page > 1) page--
        isLoading = false
    }

    override fun absenceCountSuccess(response: AbsenceCountResponse.Data) {
        // The count is shown followed by the localized word for day.
        absenceDaysTV.text = response.count.toString() + " " + getString(R.string.day)
    }


    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)

            // isLoading starts true and is cleared in showResult or pageFailed, so no page is
            // requested before the first response. It also stops duplicate requests while one is in
            // flight.
            if (isLoading) {
                return
            }
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems =
                (recyclerView.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
            // True once the last item is on screen. Example: 5 visible from position 15 with 20
            // items gives 20 >= 20.
            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                Log.e("Scroll", lastPage.toString())
                // Only while pages remain; page is raised before the request, and pageFailed
                // lowers it again if the request fails.
                if (lastPage > page) {
                    page++
                    isLoading = true
                    presenter.getAttendance(studentId!!, selectedSubjectId,filterDate, page)
                }
            }
        }
    }

    /**
     * The event position indexes dateList, so it relies on the dateList from the most recent
     * checkDayIndex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectedDayUpdated(obj: DaysEventBus) {
        Log.e("EventBus_dayId", "${obj.position} - $dateList[obj.position]")
        selectedDayId = obj.dayId
        filterDate = dateList[obj.position]
        // A new list is shown at once, so rows from the previous day disappear before the new page
        // arrives.
        dataList = mutableListOf()
        page = 1
        adapter?.data = dataList
        adapter?.filterDate = filterDate
        adapter?.notifyDataSetChanged()
        presenter.getAttendance(studentId!!, selectedSubjectId,filterDate, page)

    }

    /**
     * Marks the screen as filtered and starts paging over with the chosen subject.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleFilter(obj: SubjectDateEventBus) {
        isFilter = true
        page = 1
        lastPage = 1

        selectedSubjectId = obj.selectedSubjectId

        dataList = mutableListOf()
        // Only an event with a date rebuilds the week and fetches; the subject alone changes
        // selectedSubjectId for later requests.
        if (obj.filterDate != null){
            filterDate = obj.filterDate!!
            checkDayIndex()
        }
        adapter?.data = dataList
        adapter?.filterDate = filterDate
        adapter?.notifyDataSetChanged()

        // The header and refresh icon show that a filter is active; the next button press offers a
        // reset.
        headerTV.text = resources.getString(R.string.filter_attendance)
        filterBtn.setImageResource(R.drawable.ic_baseline_refresh_24)

    }

    /**
     * Returns to the unfiltered view of today's week and fetches page 1 with no subject.
     */
    fun resetFilter(){
        clearFilterVariables()
        filterDate = formatter.format(Date())
        checkDayIndex()
        headerTV.text = resources.getString(R.string.attendance_timetable)
        filterBtn.setImageResource(R.drawable.filter)
    }


}
