/*
 * onCreate asks the presenter for the timetable, and showTimeTables rebuilds every day section
 * from the map it gets back. Each period key of a day gets its own RecyclerView with a
 * TimeTablePeriodAdapter that shares this activity's presenter. Group lists come back through
 * showGroups, which passes them to groupsAdapter. The show methods switch between the list,
 * progress, no-result, error and no-internet views.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_time_table.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The teacher's week: one section per day (key "yyyy-MM-dd"), holding a period list per period
 * key. Tapping a period opens its menu; a group period first asks for the group.
 */
class TimeTableActivity : BaseActivity<TimeTablePresenter>(), TimeTableView {

    /**
     * The adapter whose group period asked for the groups; showGroups hands them to it.
     */
    var groupsAdapter: TimeTablePeriodAdapter? = null

    /**
     * Parses the day keys and formats today, tomorrow and yesterday in the same form, so they can
     * be compared as strings.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Shows the weekday name in the app's language before the date.
     */
    private val dayFormatter = SimpleDateFormat("EEEE  yyyy-MM-dd", Locale(Util.getLocale()))

    override fun instantiatePresenter(): TimeTablePresenter {
        return TimeTablePresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_table)
        setStatusBarColor()

        titleTV?.text = getString(R.string.timetable)
        backBtn?.setOnClickListener { finish() }
        // Both retry buttons restart the activity with its intent, which calls getTimeTable again.
        errorBtn?.setOnClickListener {
            finish()
            startActivity(intent)
        }
        noInternetBtn?.setOnClickListener {
            finish()
            startActivity(intent)
        }

        presenter.getTimeTable()
    }

    override fun showTimeTables(response: Map<String, Map<String, List<TimeTableResponse.Period>>>) {
        // Old days are removed first, so a second reply does not add its days to the first one's.
        daysLayout?.removeAllViews()
        if (response.isEmpty()) {
            showNoResult()
            return
        }
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView, progressBar)
        Util.setViewVisibility(View.VISIBLE, scrollView)

        // The calendar moves +1 from today, then -2, which lands on yesterday.
        val calendar = Calendar.getInstance()
        val today = formatter.format(calendar.time)
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val tomorrow = formatter.format(calendar.time)
        calendar.add(Calendar.DAY_OF_MONTH, -2)
        val yesterday = formatter.format(calendar.time)

        // The yyyy-MM-dd keys sort as strings in day order.
        response.toSortedMap().forEach { (day, periodsMap) ->
            val dayView = layoutInflater.inflate(R.layout.time_table_day_list_item, daysLayout, false) as LinearLayout
            // Every day key must match yyyy-MM-dd; otherwise parse throws ParseException.
            dayView.findViewById<TextView>(R.id.dayTV)?.text = dayFormatter.format(formatter.parse(day))
            // The label is relative to the device's current day and is handed to the adapter.
            val dayType = when (day) {
                today -> "today"
                tomorrow -> "tomorrow"
                yesterday -> "yesterday"
                else -> ""
            }
            // Numeric keys sort by value, and non-numeric keys, whose toIntOrNull is null, sort
            // first by text. So "10", "2", "a" become "a", "2", "10".
            periodsMap.keys.sortedWith(compareBy({ it.toIntOrNull() }, { it })).forEach { periodKey ->
                val periodsRecycler = RecyclerView(this)
                periodsRecycler.layoutManager = LinearLayoutManager(this)
                // With nested scrolling off, the inner lists move with the outer scrollView
                // instead of scrolling on their own.
                periodsRecycler.isNestedScrollingEnabled = false
                periodsRecycler.addItemDecoration(
                    RecyclerViewItemDecoration(10, RecyclerViewItemDecoration.VERTICAL)
                )
                periodsRecycler.adapter = TimeTablePeriodAdapter(
                    this,
                    periodsMap[periodKey],
                    periodKey,
                    dayType,
                    day,
                    presenter
                )
                dayView.addView(periodsRecycler)
            }
            daysLayout?.addView(dayView)
        }
    }

    override fun showGroups(response: List<IdName?>, periodPosition: Int) {
        groupsAdapter?.let {
            // Null groups are dropped. The adapter's periodKey must be numeric, since toInt throws
            // on other keys. If no adapter asked, the reply is ignored.
            it.updateGroups(response.filterNotNull(), periodPosition, it.periodKey.toInt())
        }
    }

    /**
     * The list stays visible while loading, so a reload does not blank it.
     */
    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, scrollView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, scrollView, progressBar)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, noInternetView, errorView, scrollView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg?.text = getString(R.string.no_timetable_found)
    }
}
