/*
 * Builds the grid of period options for PeriodOptionsActivity and starts the screen each option
 * leads to. The constructor picks parallel title and icon lists from type once. Binding draws the
 * icon and title at the same position, and a tap matches the shown title against localized strings
 * to choose the target activity. Most targets receive the date, class, group, subject, year level,
 * period id and class group this adapter was given; homework and timetable get a bare intent.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance.AttendanceTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.GradesTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.AssessmentsTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.HomeworkTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.PlansActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable.TimeTableActivity
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide
import kotlinx.android.synthetic.main.school_management_list_item.view.*

class PeriodOptionsAdapter(val context:Activity, val type:String?, val date:String?, val _class: Class?, val groupId: Long?, val subject: IdName?, val yearLevel: YearLevelResponse.Data?, val periodId:Int?, private val classGroup: Int?): RecyclerView.Adapter<PeriodOptionsAdapter.CustomHolder>() {

    // These are parallel lists: the title and icon at one index form one option. Each init branch
    // assigns both, so neither is read uninitialized.
    private lateinit var optionTitles:List<String>
    private lateinit var optionIcons:List<Int>

    init {
        // Timetable gives four options, lessonPlan three, and every other type, including
        // teacherHome and null, the timetable and homework pair. Each branch keeps both lists the
        // same length, which getItemCount and onBindViewHolder rely on.
        if(type == "timetable") {
            optionTitles = listOf(context.resources.getString(R.string.attendance), context.resources.getString(R.string.lesson_plan), context.resources.getString(R.string.merits), context.resources.getString(R.string.grades))
            optionIcons = listOf(R.drawable.group10281, R.drawable.group10274, R.drawable.group10275, R.drawable.group10282)
        } else if(type == "lessonPlan") {
            optionTitles = listOf(context.resources.getString(R.string.plans), context.resources.getString(R.string.extra_resources), context.resources.getString(R.string.assessments))
            optionIcons = listOf(R.drawable.group10281, R.drawable.group10279, R.drawable.group10278 )
        }else {
            optionTitles = listOf(context.resources.getString(R.string.timetable), context.resources.getString(R.string.home_work))
            optionIcons = listOf(R.drawable.group10281, R.drawable.group10282)
        }
    }

    // Holds no fields; views are reached through the synthetic properties on itemView.
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // The count comes from the icons, but optionTitles is indexed with the same position. A
    // shorter title list would throw.
    override fun getItemCount(): Int {
        return optionIcons.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the view itself.
        val view = layoutInflater.inflate(R.layout.school_management_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView

        // RoundedCorners takes its radius in pixels, so the 16 is not scaled by screen density.
        loadImageWithGlide(
            context,
            itemView.img,
            optionIcons[position],
            RequestOptions().transform(
                RoundedCorners(16)
            )
        )
        // Set from the same position as the icon, so the tap handler below reads the title this
        // row was bound with.
        itemView.titleTV?.text = optionTitles[position]

        // the clicked option is recognised by its shown title
        itemView.setOnClickListener {
            // The target is chosen from the row's text at tap time, not from the bound position.
            // The text and the compared strings both come from context.resources, so the match
            // holds in any locale. If two options ever shared the same translated text, the first
            // matching branch below would win.
            val title = itemView.titleTV?.text

            // Inside apply, getString is the Resources method, so the bare calls below need no
            // receiver.
            context.resources.apply {
                // For example, on the timetable screen, tapping position 1 shows "Lesson plan" and
                // starts a new PeriodOptionsActivity with type lessonPlan. That screen's grid then
                // lists plans, extra resources and assessments.
                if (title == getString(R.string.lesson_plan)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, PeriodOptionsActivity::class.java)
                    intent.putExtra("type", "lessonPlan")
                    intent.putExtra("date", date)
                    intent.putExtra("class", _class)
                    // groupId is null here when the activity received 0 or no group id.
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("subject", subject)
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    context.startActivity(intent)
                }else if (title == getString(R.string.attendance)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, AttendanceTeacherActivity::class.java)
                    intent.putExtra("date", date)
                    intent.putExtra("class", _class)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("subject", subject)
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    context.startActivity(intent)
                }else if (title == getString(R.string.grades)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, GradesTeacherActivity::class.java)
                    intent.putExtra("date", date)
                    intent.putExtra("class", _class)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("subject", subject)
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    context.startActivity(intent)
                }else if (title == getString(R.string.merits)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, MeritsTeacherActivity::class.java)
                    intent.putExtra("date", date)
                    intent.putExtra("class", _class)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("subject", subject)
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    context.startActivity(intent)
                }else if (title == getString(R.string.plans)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, PlansActivity::class.java)
                    intent.putExtra("date", date)
                    intent.putExtra("class", _class)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("subject", subject)
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    context.startActivity(intent)
                }else if (title == getString(R.string.home_work)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, HomeworkTeacherActivity::class.java)
                    context.startActivity(intent)
                }else if (title == getString(R.string.extra_resources)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, ExtraResourcesTeacherActivity::class.java)
                    intent.putExtra("date", date)
                    intent.putExtra("class", _class)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("subject", subject)
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    context.startActivity(intent)
                }else if (title == getString(R.string.assessments)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, AssessmentsTeacherActivity::class.java)
                    intent.putExtra("date", date)
                    intent.putExtra("class", _class)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("subject", subject)
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    context.startActivity(intent)
                }else if (title == getString(R.string.timetable)) {
                    val intent =
                        Intent(this@PeriodOptionsAdapter.context, TimeTableActivity::class.java)
                    context.startActivity(intent)
                }
            }

        }
    }


}
