/*
 * Shows each lesson plan's title, date, objective, classes, link and files, and starts editing or
 * deleting it. Edit passes the plan along with the subject, date, period, year level and class
 * group this adapter was built with. Delete confirms in a dialog and then hands the plan id and
 * row position to PlansPresenter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanActivity
import com.lorvatro.watanyeaschools.utils.Util

/**
 * Rows of the teacher's lesson plans. Edit opens AddPlanActivity with the plan and the screen's
 * extras; delete asks first and goes through the presenter.
 */
class PlansAdapter(
    private val context: Activity,
    private var data: MutableList<PlansResponse.Data>,
    private val presenter: PlansPresenter,
    private val subject: IdName?,
    private val date: String?,
    private val yearLevel: YearLevelResponse.Data?,
    private val periodId: Int?,
    private val classGroup: Int?
) : RecyclerView.Adapter<PlansAdapter.CustomHolder>() {

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger the redraw.
     */
    fun setData(data: MutableList<PlansResponse.Data>) {
        this.data = data
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder =
        CustomHolder(LayoutInflater.from(context).inflate(R.layout.plans_list_item, viewGroup, false))

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val root = holder.itemView
        val item = data[position]
        root.findViewById<TextView>(R.id.titleTV)?.text = item.title
        root.findViewById<TextView>(R.id.dateTV)?.text = item.date
        root.findViewById<TextView>(R.id.objectiveTV)?.text = item.objective
        // Class names come from classes; when none have names, group names are used instead. For
        // example, classes A and B give "A, B", and with both lists null the text is null.
        root.findViewById<TextView>(R.id.classTV)?.text =
            item.classes?.mapNotNull { it.lessonClass?.name }?.takeIf { it.isNotEmpty() }?.joinToString()
                ?: item.studentsGroups?.mapNotNull { it.name }?.joinToString()

        // Attachments come first, then videos, with null lists treated as empty.
        val files = (item.attachments ?: emptyList()) + (item.videos ?: emptyList())
        root.findViewById<MaterialButton>(R.id.linkBtn)?.apply {
            visibility = if (item.hyper_link.isNullOrBlank()) View.GONE else View.VISIBLE
            setOnClickListener { Util.openInBrowser(context, item.hyper_link) }
        }
        root.findViewById<MaterialButton>(R.id.attachmentsBtn)?.apply {
            visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { Dialogs.openDownLoadDialog(context, files) }
        }

        root.findViewById<MaterialButton>(R.id.editBtn)?.setOnClickListener {
            val intent = Intent(context, AddPlanActivity::class.java)
            intent.putExtra("operation", "edit")
            // Reads the plan by the holder's position at click time rather than the bound item.
            intent.putExtra("plan", data[holder.adapterPosition])
            intent.putExtra("subject", subject)
            intent.putExtra("date", date)
            intent.putExtra("periodId", periodId)
            intent.putExtra("yearLevel", yearLevel)
            // AddPlanActivity must read these same keys, including "class_group".
            intent.putExtra("class_group", classGroup)
            context.startActivity(intent)
        }

        root.findViewById<MaterialButton>(R.id.deleteBtn)?.setOnClickListener {
            Dialogs.showMessageTwoButtonsDialog(context, context.getString(R.string.want_delete_lesson_plan)) {
                // The position is read again after confirmation; NO_POSITION means the row is
                // gone, and nothing is sent.
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) presenter.deletePlans(data[current].id, current)
            }
        }
    }

    inner class CustomHolder(view: View) : RecyclerView.ViewHolder(view)
}
