/*
 * Lists a teacher's assessments as rows, each showing subject, date, type, title and class, with
 * view, edit and delete buttons. View fills a details dialog from the row's assessment. Edit
 * starts AddAssessmentActivity in "edit" mode with that assessment and the adapter's context
 * values. Delete asks for confirmation, then passes the assessment id and row position to the
 * presenter. The adapter never removes rows itself: removal relies on the presenter reporting
 * success back to its view.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment.AddAssessmentActivity

/**
 * subject, _class, groupId, periodId, yearLevel and classGroup are never shown in rows; they are
 * only forwarded as extras to the edit screen.
 */
class AssessmentsTeacherAdapter(
    val context: Activity,
    var data: List<AssessmentsTeacherResponse.Data>,
    val presenter: AssessmentsTeacherPresenter,
    val subject: IdName?, val _class: Class?,
    val groupId: Long?,
    val periodId: Int?,
    val yearLevel: YearLevelResponse.Data?,
    val classGroup: Int?

) : RecyclerView.Adapter<AssessmentsTeacherAdapter.CustomHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AssessmentsTeacherAdapter.CustomHolder {
        return CustomHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.assessment_teacher_list_item, viewGroup, false)
        )
    }

    /**
     * The listeners below read the holder's current position when clicked, so a row that moved
     * up after a delete acts on its own assessment.
     */
    override fun onBindViewHolder(holder: AssessmentsTeacherAdapter.CustomHolder, i: Int) {
        val root = holder.itemView

        // The safe calls skip any view missing from the layout; a null subject or type clears the
        // text instead.
        root.findViewById<TextView>(R.id.subjectTV)?.text = data[i].subject?.name
        root.findViewById<TextView>(R.id.dateTV)?.text = data[i].date
        root.findViewById<TextView>(R.id.typeTV)?.text = data[i].type?.name
        root.findViewById<TextView>(R.id.titleTV)?.text = data[i].title
        // groupTV shows the assessment's own class, not the adapter's _class.
        root.findViewById<TextView>(R.id.groupTV)?.text = data[i]._class?.name

        root.findViewById<MaterialButton>(R.id.viewBtn)?.setOnClickListener {
            showViewDialog(holder.adapterPosition)
        }

        root.findViewById<MaterialButton>(R.id.editBtn)?.setOnClickListener {
            // The activity is started without a result callback, so edits made there do not
            // refresh this adapter's rows.
            val intent = Intent(context, AddAssessmentActivity::class.java)
            intent.putExtra("operation", "edit")
            intent.putExtra("yearLevel", yearLevel)
            intent.putExtra("subject", subject)
            intent.putExtra("periodId", periodId)
            intent.putExtra("class_group", classGroup)
            intent.putExtra("class", _class)
            intent.putExtra("groupId", groupId)
            intent.putExtra("assessment", data[holder.adapterPosition])
            context.startActivity(intent)

        }

        root.findViewById<MaterialButton>(R.id.deleteBtn)?.setOnClickListener {
            deleteDialog(holder.adapterPosition)
        }
    }

    /**
     * The holder keeps no view references, so every bind looks its views up again with
     * findViewById.
     */
    inner class CustomHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The dialog reads data at the given position when it opens, so it shows whatever item sits
     * there at that moment.
     */
    private fun showViewDialog(i: Int) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.assessments_teacher_view)

        /**
         * The fields are filled after show; setContentView has already created their views, so
         * they still display.
         */
        dialog.show()

        dialog.findViewById<ImageButton>(R.id.closeBtn)?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.subjectTV)?.text = data[i].subject?.name
        dialog.findViewById<TextView>(R.id.classTV)?.text = data[i]._class?.name
        dialog.findViewById<TextView>(R.id.titleTV)?.text = data[i].title
        dialog.findViewById<TextView>(R.id.dateTV)?.text = data[i].date

        /**
         * The period is shown as its raw id converted with toString, not as a name.
         */
        dialog.findViewById<TextView>(R.id.periodTV)?.text = data[i].period_id.toString()
        dialog.findViewById<TextView>(R.id.typeTV)?.text = data[i].type?.name

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(Gravity.CENTER)
    }

    /**
     * The delete request runs only from agreeBtn; cancel or back just closes the dialog.
     */
    private fun deleteDialog(i: Int) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.message_dialog_2button)
        dialog.findViewById<TextView>(R.id.msg2TV)?.text = context.getString(R.string.want_delete_assessment)

        dialog.findViewById<MaterialButton>(R.id.agreeBtn)?.setOnClickListener {
            dialog.dismiss()
            // The position goes to the presenter along with the id so that a successful delete can
            // report which row to remove.
            presenter.deleteAssessment(data[i].id, i)
        }

        dialog.findViewById<MaterialButton>(R.id.cancelBtn)?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }


}
