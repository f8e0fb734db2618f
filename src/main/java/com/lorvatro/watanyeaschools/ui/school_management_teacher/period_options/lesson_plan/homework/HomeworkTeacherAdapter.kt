/*
 * Binds each homework of the list it is given to a homework_teacher_list_item row. It reads the
 * activity's dataList, and setData swaps that reference without notifying, so callers notify
 * themselves. The click handlers read holder.adapterPosition when tapped rather than the position
 * at bind time, so a row still points at its own item after others are removed.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework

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
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework.AddHomeworkActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.HomeworkDetailsTeacherActivity

/**
 * Rows of the teacher's homework. A tap opens the details, edit opens AddHomeworkActivity and
 * delete asks first and goes through the presenter.
 */
class HomeworkTeacherAdapter(
    private val context: Activity,
    private var data: MutableList<HomeworkTeacherResponse.Data>,
    private val presenter: HomeworkTeacherPresenter
) : RecyclerView.Adapter<HomeworkTeacherAdapter.CustomHolder>() {

    /**
     * No notify here; HomeworkTeacherActivity calls notifyDataSetChanged after each setData.
     */
    fun setData(data: MutableList<HomeworkTeacherResponse.Data>) {
        this.data = data
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder =
        CustomHolder(LayoutInflater.from(context).inflate(R.layout.homework_teacher_list_item, viewGroup, false))

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val root = holder.itemView
        val item = data[position]
        root.findViewById<TextView>(R.id.titleTV)?.text = item.title
        root.findViewById<TextView>(R.id.subjectTV)?.text = item.subject?.name
        // Falls back to the students group name when the homework has no class.
        root.findViewById<TextView>(R.id.classTV)?.text = item._class?.name ?: item.studentsGroup?.name
        // A missing date is formatted as an empty string rather than "null".
        root.findViewById<TextView>(R.id.publishDateTV)?.text =
            context.getString(R.string.homework_publish_on, item.publish_date ?: "")
        root.findViewById<TextView>(R.id.dueDateTV)?.text =
            context.getString(R.string.homework_due_on, item.due_date ?: "")

        root.setOnClickListener {
            val intent = Intent(context, HomeworkDetailsTeacherActivity::class.java)
            intent.putExtra("homeworkId", data[holder.adapterPosition].id)
            context.startActivity(intent)
        }

        root.findViewById<MaterialButton>(R.id.editBtn)?.setOnClickListener {
            val intent = Intent(context, AddHomeworkActivity::class.java)
            intent.putExtra("operation", "edit")
            // The whole item travels as a Serializable; AddHomeworkActivity reads it back under
            // "homework" in showOldData.
            intent.putExtra("homework", data[holder.adapterPosition])
            context.startActivity(intent)
        }

        root.findViewById<MaterialButton>(R.id.deleteBtn)?.setOnClickListener {
            Dialogs.showMessageTwoButtonsDialog(context, context.getString(R.string.want_delete_homework)) {
                // Re-read after the confirm dialog, because the row may have moved or gone while
                // it was open; NO_POSITION skips the delete.
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) presenter.deleteHomeWork(data[current].id, current)
            }
        }
    }

    inner class CustomHolder(view: View) : RecyclerView.ViewHolder(view)
}
