/*
 * Shows one day's timetable periods as list rows, colored by whether the day is today, tomorrow or
 * yesterday, and opens PeriodOptionsActivity when a row is tapped. Class periods launch that
 * screen directly. Group periods first point the hosting TimeTableActivity's groupsAdapter at this
 * adapter and ask the presenter for the teacher's groups. updateGroups then takes the groups,
 * stores them and shows a picker dialog whose choice launches the screen. selectedPosition and
 * groupsList carry state from the tap to the dialog.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.utils.Constant
import com.lorvatro.watanyeaschools.utils.Util
import java.io.Serializable

/**
 * A null periods list shows no rows. For class periods, periodKey must parse as an Int, or a row
 * tap throws NumberFormatException. A dayType other than the three handled strings leaves the
 * layout's default colors.
 */
class TimeTablePeriodAdapter(
    val context: Activity,
    private val periods: List<TimeTableResponse.Period>?,
    val periodKey: String,
    private val dayType: String,
    private val selectedDay: String,
    val presenter: TimeTablePresenter
) :
    RecyclerView.Adapter<TimeTablePeriodAdapter.CustomHolder>() {
    /**
     * Rebuilt from scratch on every launch, so no extras carry over from an earlier period.
     */
    private var myIntent: Intent? = null
    /**
     * Recorded on each row tap and read back only for logging when a group is picked.
     */
    private var selectedPosition: Int? = null
    /**
     * Replaced on every updateGroups call; both the dialog's adapter and its item-click lookup
     * read this list, so a drop-down position indexes straight into it.
     */
    private var groupsList: List<IdName> = emptyList()

    override fun getItemCount(): Int {
        Log.e("map?.size: ", periods?.size.toString())
        // A null list reports zero rows, so onBindViewHolder is never asked for a position in it.
        return periods?.size ?: 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.time_table_period_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        if (!periods.isNullOrEmpty()) {
            val period = periods[position]
            // If a period has both classes and student_group, the group block below runs second
            // and wins. If it has neither, groupTV and yearLevelTV keep whatever a recycled row
            // last showed.
            if (period.classes != null) {
                itemView.findViewById<TextView>(R.id.groupTV)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.yearLevelTV)?.text = period.classes!!.name ?: ""
            }
            if (period.student_group != null) {
                itemView.findViewById<TextView>(R.id.groupTV)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.yearLevelTV)?.text =
                    period.yearLevel?.name ?: ""
            }
            itemView.findViewById<TextView>(R.id.subjectNameTV)?.text = period.subject?.name ?: ""
            // Both ends must be non-blank: from "08:00" with to "" shows "N.A", while "08:00" and
            // "09:00" show "08:00 <to string> 09:00".
            if (period.timing == null || period.timing?.from.isNullOrBlank() || period.timing?.to.isNullOrBlank())
                itemView.findViewById<TextView>(R.id.timeTV)?.text = "N.A"
            else
                itemView.findViewById<TextView>(R.id.timeTV)?.text =
                    "${period.timing?.from} ${context.getString(R.string.to)} ${period.timing?.to}"

            // The click listener is attached only when there is a URL; a hidden button keeps any
            // listener from a recycled row but cannot be tapped.
            if (period.event_url.isNullOrBlank()) {
                itemView.findViewById<MaterialButton>(R.id.joinMeetingBtn)?.visibility = View.GONE
            } else {
                itemView.findViewById<MaterialButton>(R.id.joinMeetingBtn)?.visibility =
                    View.VISIBLE
                itemView.findViewById<MaterialButton>(R.id.joinMeetingBtn)
                    ?.setOnClickListener {
                        Util.openInBrowser(context, period.event_url)
                    }
            }


            // Colors are set only for the matched case, so each case must set all four text colors
            // and the background to fully overwrite a recycled row.
            when (dayType) {
                "today" -> {
                    itemView.findViewById<ConstraintLayout>(R.id.containerView)
                        ?.setBackgroundResource(R.drawable.rounded_corner_red_light)
                    itemView.findViewById<TextView>(R.id.subjectNameTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.yellow_button))
                    itemView.findViewById<TextView>(R.id.yearLevelTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.yellow_button))
                    itemView.findViewById<TextView>(R.id.groupTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.yellow_button))
                    itemView.findViewById<TextView>(R.id.timeTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.yellow_button))

                }
                "tomorrow" -> {
                    itemView.findViewById<ConstraintLayout>(R.id.containerView)
                        ?.setBackgroundResource(R.drawable.rounded_corner_purble)

                    itemView.findViewById<TextView>(R.id.subjectNameTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    itemView.findViewById<TextView>(R.id.yearLevelTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    itemView.findViewById<TextView>(R.id.groupTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    itemView.findViewById<TextView>(R.id.timeTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

                }
                "yesterday" -> {
                    itemView.findViewById<ConstraintLayout>(R.id.containerView)
                        ?.setBackgroundResource(R.drawable.rounded_corner_blue_light2)

                    itemView.findViewById<TextView>(R.id.subjectNameTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.blue_teacher))
                    itemView.findViewById<TextView>(R.id.yearLevelTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.blue_teacher))
                    itemView.findViewById<TextView>(R.id.groupTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.blue_teacher))
                    itemView.findViewById<TextView>(R.id.timeTV)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.blue_teacher))
                }
            }

            // position is captured at bind time. A tap on a period with neither classes nor
            // student_group does nothing beyond the log.
            itemView.setOnClickListener {
                Log.e("periodKey: ", periodKey)
                selectedPosition = position
                if (period.classes != null)
                    // For class periods the adapter-wide periodKey is sent as the period id, while
                    // the group path uses the periodId handed to updateGroups.
                    openPeriodOprionsActivity(periodKey.toInt(), position, null)
                else if (period.student_group != null) {
                    (context as? TimeTableActivity)?.groupsAdapter = this
                    // A missing subject or year level is sent as id 0.
                    presenter.getTeacherGroups(period.subject?.id ?: 0, period.yearLevel?.id ?: 0, position)
                }
            }
        }
    }

    /**
     * Entry point for the fetched groups: stores them first, because showFilterDialog builds its
     * adapter from groupsList.
     */
    fun updateGroups(
        groups: List<IdName>,
        periodPosition: Int,
        periodId: Int
    ) {
        Log.e("updateGroups period", groups.toString())
        groupsList = groups
        showFilterDialog(periodPosition, periodId)
    }

    private fun showFilterDialog(
        periodPos: Int,
        periodId: Int
    ) {
        // A new dialog is built on every call, so repeated group fetches each open their own
        // dialog.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.groups_timetable_filter_dialog)
        dialog.show()

        val adapter = ATVAdapter(context, R.layout.drop_down_text, groupsList)
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.setAdapter(adapter)
        // Threshold 1 with inputType 0 keeps the keyboard from opening, so the field acts as a
        // pure picker and opens its drop-down on touch instead.
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.threshold = 1
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.inputType = 0
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN && groupsList.isNotEmpty())
                dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)?.showDropDown()
            // The event is still passed to the view's own handler so normal touch handling and
            // item selection keep working; the listener returns true only if v is null.
            return@setOnTouchListener v?.onTouchEvent(event) ?: true
        }


        dialog.findViewById<ImageButton>(R.id.closeBtn)?.setOnClickListener {
            dialog.dismiss()
        }

        // The picked position indexes groupsList, and the dialog closes after launching the
        // options screen.
        dialog.findViewById<AutoCompleteTextView>(R.id.columnATV)
            ?.setOnItemClickListener { _, _, position, _ ->

                val selectedGroup = groupsList[position]
                Log.e("selectedPosition:", selectedPosition.toString())
                openPeriodOprionsActivity(
                    periodId,
                    periodPos,
                    selectedGroup
                )
                dialog.dismiss()

            }

        // The window size is set after show(); full width and content height keep the dialog sized
        // to its list.
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setGravity(Gravity.CENTER)


    }

    private fun openPeriodOprionsActivity(
        periodId: Int,
        periodPosition: Int,
        selectedGroup: IdName?
    ) {
        // The !! relies on calls coming only from bound rows, which exist only when periods is
        // non-null.
        val period = periods!![periodPosition]
        myIntent = Intent(context, PeriodOptionsActivity::class.java)
        myIntent?.putExtra("type", "timetable")
        myIntent?.putExtra("date", selectedDay)
        myIntent?.putExtra("periodId", periodId)
        myIntent?.putExtra("subject", period.subject)
        myIntent?.putExtra("yearLevel", period.yearLevel)
        // The class branch sends the whole class object. Otherwise only the chosen group's id is
        // sent, and that id is null if no group was passed.
        if (period.classes != null) {
            Log.e("type-class: ", period.classes.toString())
            myIntent?.putExtra("class_group", Constant.CLASS)
            myIntent?.putExtra("class", period.classes)
        } else

        {
            Log.e("type-group: ", selectedGroup.toString())
            myIntent?.putExtra("class_group", Constant.GROUP)
            // The cast makes the Serializable overload of putExtra take the possibly-null id.
            myIntent?.putExtra("groupId", selectedGroup?.id as Serializable?)
        }


        context.startActivity(myIntent)

    }

    /**
     * Holds no view references, so onBindViewHolder looks every view up by id on each bind.
     */
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
