/*
 * Fills a RecyclerView with school management sections for one child, each row showing an icon and
 * a localized title, and opens the matching screen when a row is tapped. Icons and titles live in
 * two parallel lists, built at construction, trimmed for some user types, and read by the same
 * index in onBindViewHolder. A tap is routed by the row's displayed title, not its position. Each
 * launched screen receives the child id from the constructor, except announcements, which receives
 * the school id.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.assessments.AssessmentsActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.attendance.AttendanceActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.ContactStaffActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.disciplines.DisciplinesActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources.ExtraResourcesActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.home_work.HomeWorkActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan.LessonPlanActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.merit.MeritActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements.SchoolAnnouncementsActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan.WeeklyPlanActivity
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

import kotlinx.android.synthetic.main.school_management_list_item.view.*

class SchoolManagementAdapter(val context: Activity, val sonId: Long?, val schoolId : Long?) :
    RecyclerView.Adapter<SchoolManagementAdapter.CustomHolder>() {

    // Drawable ids in the same order as parentTitles, so index i of each list describes the same
    // row; any add or remove must touch both lists at the same index.
    private val parentsIcons = mutableListOf<Int>()
    private val parentTitles = mutableListOf<String>(
        context.resources.getString(R.string._attendance_timetable),
        context.resources.getString(R.string._announcements),
        context.resources.getString(R.string._contact_staff),
        context.resources.getString(R.string._extra_resources),
        context.resources.getString(R.string.assessments),
        context.resources.getString(R.string.merits),
        context.resources.getString(R.string._home_work),
        context.resources.getString(R.string._lesson_plan),
        context.resources.getString(R.string._disciplines),
        context.resources.getString(R.string._weekly_plan)
    )

    // Adds the ten icons in the same order as the ten titles, so both lists start with ten aligned
    // entries.
    init {
        parentsIcons.run {
            add(R.drawable.attendance)
            add(R.drawable.speaker)
            add(R.drawable.customer_service)
            add(R.drawable.books)
            add(R.drawable.quiz)
            add(R.drawable.meritss)
            add(R.drawable.homework)
            add(R.drawable.calendar)
            add(R.drawable.emojjj)
            add(R.drawable.planwataneya)
        }
        // The stored user, its user object and its type are required here, because type is
        // force-unwrapped.
        val userObj = SharedPreferenceHelper.getUserData()
        // users of type 2 get no contact staff entry
        if (userObj?.user?.type!! == 2) {
            // Index 2 holds the contact staff icon, matching the third title. For a type 2 user
            // both lists drop to nine entries, so position 2 then shows extra resources with the
            // books icon.
            parentsIcons.removeAt(2)
            // Removes the contact staff title by its text, keeping the titles aligned with the
            // icons trimmed just above.
            parentTitles.remove(context.getString(R.string._contact_staff))
        }
        Log.e("init::", parentTitles.size.toString())
    }

    // The row count follows the title list: ten entries normally, nine for type 2 users.
    override fun getItemCount(): Int {
        return parentTitles.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): CustomHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.school_management_list_item, viewGroup, false)
        return CustomHolder(v)
    }

    // Binds the icon and title at the same index, then attaches a click handler that picks the
    // target screen from the title shown.
    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val view = holder.itemView
        loadImageWithGlide(context, view.img, parentsIcons[position])
        view.titleTV.text = parentTitles[position]
        view.setOnClickListener {
            // Matching on the displayed text keeps routing correct after init removes a row,
            // because positions shift but titles do not; text that matches no branch does nothing.
            when (view.titleTV?.text) {
                context.resources.getString(R.string._lesson_plan) -> {
                    val i = Intent(context, LessonPlanActivity::class.java)
                    // Most branches need a non-null sonId and pass it under the STUDENT_ID key.
                    i.putExtra("STUDENT_ID", sonId!!)
                    context.startActivity(i)
                }
                context.resources.getString(R.string._weekly_plan) -> {
                    val i = Intent(context, WeeklyPlanActivity::class.java)
                    i.putExtra("STUDENT_ID", sonId!!)
                    context.startActivity(i)
                }
                context.resources.getString(R.string._home_work) -> {
                    val i = Intent(context, HomeWorkActivity::class.java)
                    i.putExtra("STUDENT_ID", sonId!!)
                    context.startActivity(i)
                }
                context.resources.getString(R.string.assessments) -> {
                    val i = Intent(context, AssessmentsActivity::class.java)
                    i.putExtra("STUDENT_ID", sonId!!)
                    context.startActivity(i)
                }
                context.resources.getString(R.string._extra_resources) -> {
                    val i = Intent(context, ExtraResourcesActivity::class.java)
                    i.putExtra("STUDENT_ID", sonId!!)
                    context.startActivity(i)
                }
                context.resources.getString(R.string._attendance_timetable) -> {
                    val i = Intent(context, AttendanceActivity::class.java)
                    // Attendance is the only branch that accepts a missing child id; it sends 0L
                    // instead.
                    i.putExtra("STUDENT_ID", sonId?:0L)
                    context.startActivity(i)
                }
                context.resources.getString(R.string._contact_staff) -> {
                    val i = Intent(context, ContactStaffActivity::class.java)
                    i.putExtra("STUDENT_ID", sonId!!)
                    context.startActivity(i)
                }
                context.resources.getString(R.string._announcements) -> {
                    val i = Intent(context, SchoolAnnouncementsActivity::class.java)
                    // Announcements belong to the whole school, so this branch passes schoolId
                    // under the schoolId key, and schoolId must be non-null.
                    i.putExtra("schoolId", schoolId!!)
                    context.startActivity(i)
                }
               context.resources.getString(R.string.merits) -> {
                    val i = Intent(context, MeritActivity::class.java)
                    // Merits receive the child id under the STUDENT key, unlike the STUDENT_ID key
                    // the other child screens use.
                    i.putExtra("STUDENT",sonId!!)
                    context.startActivity(i)
                }
                context.resources.getString(R.string._disciplines) -> {
                    val i = Intent(context, DisciplinesActivity::class.java)
                    i.putExtra("STUDENT_ID", sonId!!)
                    context.startActivity(i)
                }
            }
        }
    }


    // A plain holder; row views are reached through synthetic properties on itemView.
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
