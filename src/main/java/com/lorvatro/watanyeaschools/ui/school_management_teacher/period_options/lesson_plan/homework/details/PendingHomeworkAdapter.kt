/*
 * Binds each submission row and sends the correct button back to the host activity's correction
 * dialog.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.components.Dialogs

/**
 * Submissions of one page: the student, the result when corrected, the submitted file and a
 * correct button.
 */
class PendingHomeworkAdapter(
    private val context: HomeworkDetailsTeacherActivity,
    private val data: List<HomeworkDetailsTeacherResponse.StudentHomework>
) : RecyclerView.Adapter<PendingHomeworkAdapter.CustomHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder =
        CustomHolder(LayoutInflater.from(context).inflate(R.layout.pending_homework_list_item, viewGroup, false))

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val root = holder.itemView
        val item = data[position]
        root.findViewById<TextView>(R.id.studentNameTV)?.text = item.student?.full_name ?: item.student?.name
        root.findViewById<TextView>(R.id.resultTV)?.apply {
            // Shown only when has_evaluate is true; null counts as not corrected.
            visibility = if (item.has_evaluate == true) View.VISIBLE else View.GONE
            // Degree, grade name (else the grade) and note fill the result text, with missing ones
            // as empty strings.
            text = context.getString(
                R.string.homework_result,
                item.degree ?: "",
                item.grade_name ?: item.grade ?: "",
                item.teacher_note ?: ""
            )
        }
        root.findViewById<MaterialButton>(R.id.fileBtn)?.apply {
            visibility = if (item.attachment == null) View.GONE else View.VISIBLE
            // Wraps the single attachment in a list for the download dialog.
            setOnClickListener { Dialogs.openDownLoadDialog(context, listOfNotNull(item.attachment)) }
        }
        root.findViewById<MaterialButton>(R.id.correctBtn)?.setOnClickListener {
            context.showCorrectionDialog(item)
        }
    }

    inner class CustomHolder(view: View) : RecyclerView.ViewHolder(view)
}
