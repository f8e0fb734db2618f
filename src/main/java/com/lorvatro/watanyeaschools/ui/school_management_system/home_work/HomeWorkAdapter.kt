/*
 * Shows a list of homework entries as RecyclerView rows inflated from home_work_list_item2.
 * onBindViewHolder fills each row's text fields from the entry and shows or hides the link,
 * material, download and upload controls based on its fields. Upload is offered only when the
 * entry has no evaluation and its closing date-time has not passed. Click listeners open a
 * browser, open a download dialog, or post an UploadFileEventBus carrying the row position on the
 * default EventBus.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.home_work

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.event_bus.UploadFileEventBus
import com.lorvatro.watanyeaschools.utils.Util
import kotlinx.android.synthetic.main.home_work_list_item2.view.*
import org.greenrobot.eventbus.EventBus
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * getItemCount and onBindViewHolder read data when they are called, so data must still hold an
 * entry for each position that binds.
 */
class HomeWorkAdapter(val context: Activity, var data: List<HomeWorkResponse.Data>) :
    RecyclerView.Adapter<HomeWorkAdapter.CustomHolder>() {


    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The view type p1 is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): CustomHolder {
        return CustomHolder(
            LayoutInflater.from(context).inflate(R.layout.home_work_list_item2, viewGroup, false)

        )

    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item = data[position]
        holder.itemView.subjectNameTV?.text = item.homework?.subject?.name
        holder.itemView.titleTV?.text = item.homework?.title
        holder.itemView.dateTV?.text = item.homework?.date
        holder.itemView.instructionsTV?.text = item.homework?.instructions
        holder.itemView.degreeGradeTV?.text = item.homework?.correction_name
        holder.itemView.totalDegreeTV?.text = item.homework?.total_degree
        holder.itemView.publishDateTV?.text = item.homework?.publish_date
        holder.itemView.publishTimeTV?.text = item.homework?.publish_time
        holder.itemView.dueDateTV?.text = item.homework?.due_date
        holder.itemView.dueTimeTV?.text = item.homework?.due_time
        holder.itemView.closingDateTV?.text = item.homework?.closing_date
        holder.itemView.closingTimeTV?.text = item.homework?.closing_time
        // Evaluation shows degree only when correction equals 1. A null homework or any other
        // correction value shows grade_name instead.
        holder.itemView.evaluationTV?.text =
            if (item.homework?.correction == 1) item.degree else item.grade_name

        holder.itemView.teacherNoteTV?.text = item.teacher_note

        if (item.homework?.hyper_link.isNullOrEmpty()) {
            holder.itemView.linkBtn?.visibility = View.GONE
        } else {
            holder.itemView.linkBtn?.visibility = View.VISIBLE
        }
        // Rows are reused, so each bind replaces the listener with one that captures this item.
        // The empty-link check repeats here in case the click arrives anyway.
        holder.itemView.linkBtn?.setOnClickListener {
            if (!item.homework?.hyper_link.isNullOrEmpty()) {
                Util.openInBrowser(context, item.homework?.hyper_link)
            }
        }

        if (item.attachment != null) {
            holder.itemView.tv14?.visibility = View.VISIBLE
            holder.itemView.materialLinkBtn?.visibility = View.VISIBLE
        } else {
            holder.itemView.tv14?.visibility = View.GONE
            holder.itemView.materialLinkBtn?.visibility = View.GONE
        }

        holder.itemView.materialLinkBtn?.setOnClickListener {
            if (item.attachment != null) {
                Util.openInBrowser(context, item.attachment?.url)
            }
        }

        // The total degree label and value follow the same correction == 1 rule that picks degree
        // at the evaluation field.
        if (item.homework?.correction == 1) {
            holder.itemView.tv7?.visibility = View.VISIBLE
            holder.itemView.totalDegreeTV?.visibility = View.VISIBLE
        } else {
            holder.itemView.tv7?.visibility = View.GONE
            holder.itemView.totalDegreeTV?.visibility = View.GONE
        }

        Log.i("HomeworkTime", "closing_date: ${item.homework?.closing_date}")
        Log.i("HomeworkTime", "closing_time: ${item.homework?.closing_time}")

        // The closing date counts as passed only when both date and time are given
        val closeDatePassed = if (!item.homework?.closing_date.isNullOrBlank() &&
            !item.homework?.closing_time.isNullOrBlank()
        ) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val closeDateTime = "${item.homework?.closing_date} ${item.homework?.closing_time}"
            Log.i("HomeworkTime", "closeDateTime: $closeDateTime")

            // closing_date and closing_time must join to exactly "yyyy-MM-dd HH:mm:ss", or parse
            // yields null (a time without seconds, say) and upload stays open.
            val closeDate = dateFormat.parse(closeDateTime, ParsePosition(0))
            Log.i("HomeworkTime", "closeDate: $closeDate")

            // Formatting the current time and parsing it back with the same pattern drops
            // milliseconds, so the comparison works in whole seconds. At the closing second plus
            // 400 ms, today equals closeDate and after() returns false.
            val todayTimeString = dateFormat.format(Date())
            val today = dateFormat.parse(todayTimeString)
            Log.i("HomeworkTime", "today: $today")

            // after() is strict, so upload stays open through the exact closing second. A failed
            // parse of either value yields false.
            if (closeDate != null && today != null) today.after(closeDate) else false
        } else false

        Log.i("HomeworkTime", "closeDatePassed: $closeDatePassed")


        // An evaluated entry hides upload whatever its closing time. A null or false has_evaluate
        // falls through to the closing check.
        if (data[position].has_evaluate == true) {
            holder.itemView.uploadBtn?.visibility = View.GONE
            holder.itemView.tv11?.visibility = View.GONE
        } else {
            if (closeDatePassed) {
                holder.itemView.uploadBtn?.visibility = View.GONE
                holder.itemView.tv11?.visibility = View.GONE
            } else {
                holder.itemView.uploadBtn?.visibility = View.VISIBLE
                holder.itemView.tv11?.visibility = View.VISIBLE
            }
        }


        if (data[position].homework?.materials.isNullOrEmpty()) {
            holder.itemView.downloadBtn?.visibility = View.GONE
        } else {
            holder.itemView.downloadBtn?.visibility = View.VISIBLE
        }

        // When clicked, the listener looks up data[position] using the position from bind time. An
        // empty materials list shows a toast instead of the dialog.
        holder.itemView.downloadBtn?.setOnClickListener {
            if (data[position].homework?.materials.isNullOrEmpty()) {
                Toast.makeText(
                    context, context.getString(R.string.no_attachments_found),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // toMutableList hands the dialog a new list rather than the entry's own materials
                // list.
                Dialogs.openDownLoadDialog(context, data[position].homework?.materials?.toMutableList())
            }
        }

        holder.itemView.uploadBtn?.setOnClickListener {
            Log.e(" view.uploadBtn", "adapter")
            // The event carries only the bind-time position, so a receiver has to map it back to
            // an entry in its own copy of the list.
            EventBus.getDefault().post(UploadFileEventBus(position))
        }

    }


    /**
     * The holder keeps no fields. Rows reach their views through the synthetic properties on
     * itemView.
     */
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
