/*
 * Shows a teacher's merits as a RecyclerView list, filling each row with the merit's student
 * group, class, merit text and date. Each row has three buttons. View opens a read-only dialog.
 * Edit and delete first compare the teacher user id stored in SharedPreferenceHelper with the
 * merit's user_id, and show a refusal message when they differ. Edit then starts AddMeritActivity
 * with the screen context and the chosen merit, while delete asks for confirmation and passes the
 * merit id and row position to the presenter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log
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
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit.AddMeritActivity

/**
 * Of these parameters, only context, data and presenter are used for display and dialogs; subject,
 * _class, groupId, periodId, yearLevel, classGroup and date are read only when building the edit
 * intent.
 */
class MeritsTeacherAdapter(
    val context: Activity,
    var data: List<MeritsTeacherResponse.Data>,
    val presenter: MeritsTeacherPresenter,
    val subject: IdName?,
    val _class: Class?,
    val groupId: Long?,
    val periodId: Int?,
    val yearLevel: YearLevelResponse.Data?,
    val classGroup: Int?,
    val date: String?
) : RecyclerView.Adapter<MeritsTeacherAdapter.CustomHolder>() {

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The row count follows whatever list is currently held in data, which the adapter only reads.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.merits_teacher_list_item,
            viewGroup, false
        )
        return CustomHolder(view)
    }

    /**
     * Views are found and listeners are set again on every bind, so a recycled row's buttons act
     * on the position given to this bind.
     */
    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        holder.itemView.apply {
            // Group and class are nullable on the merit, so a missing one leaves that TextView
            // with null text instead of throwing.
            findViewById<TextView>(R.id.groupTV).text = data[position].student_group?.name
            findViewById<TextView>(R.id.classTV).text = data[position]._class?.name
            findViewById<TextView>(R.id.meritTV).text = data[position].merit
            findViewById<TextView>(R.id.dateTV).text = data[position].date_at

            findViewById<MaterialButton>(R.id.viewBtn).setOnClickListener {
                showViewDialog(position)
            }
            // Only the teacher who created the merit may edit or delete it
            findViewById<MaterialButton>(R.id.editBtn).setOnClickListener {
                val myId = SharedPreferenceHelper.teacherData?.teacher?.user_id
                Log.e("myId: ", myId.toString())
                // The null check matters: if both the merit's user_id and the stored teacher id
                // were null, the equality alone would pass and treat an unowned merit as the
                // teacher's own.
                if (data[position].user_id != null && myId == data[position].user_id) {
                    val activity = this@MeritsTeacherAdapter.context
                    val intent = Intent(activity, AddMeritActivity::class.java)
                    // The "edit" operation plus the selected merit travel with the same filter
                    // context (year level, date, subject, period, class group, class, group) that
                    // this adapter was built with.
                    intent.putExtra("operation", "edit")
                    intent.putExtra("yearLevel", yearLevel)
                    intent.putExtra("date", date)
                    intent.putExtra("subject", subject)
                    intent.putExtra("periodId", periodId)
                    intent.putExtra("class_group", classGroup)
                    intent.putExtra("class", _class)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("merit", data[position])
                    activity.startActivity(intent)
                } else {
                    val activity = this@MeritsTeacherAdapter.context
                    Dialogs.showMsgDialog(activity, activity.getString(R.string.not_allowed_edit_merit))
                }
            }
            findViewById<MaterialButton>(R.id.deleteBtn).setOnClickListener {
                val myId = SharedPreferenceHelper.teacherData?.teacher?.user_id
                Log.e("myId: ", myId.toString())
                if (data[position].user_id != null && myId == data[position].user_id) {
                    deleteDialog(position)
                } else {
                    val activity = this@MeritsTeacherAdapter.context
                    Dialogs.showMsgDialog(activity, activity.getString(R.string.not_allowed_delete_merit))
                }
            }
        }
    }

    /**
     * The dialog shows only the merit text and student group name; the close button and a tap
     * outside both dismiss it.
     */
    private fun showViewDialog(position: Int) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.merits_teacher_view)
        dialog.show()
        dialog.findViewById<ImageButton>(R.id.closeBtn).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.meritTV).text = data[position].merit
        dialog.findViewById<TextView>(R.id.studentGroupTV).text = data[position].student_group?.name
        // Width and gravity are applied after show() so the window stretches to full width, with
        // height following the content.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setGravity(Gravity.CENTER)
    }

    /**
     * The confirmation dialog reuses the two-button message layout, with its text set to the
     * delete prompt.
     */
    private fun deleteDialog(position: Int) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.message_dialog_2button)
        dialog.findViewById<TextView>(R.id.msg2TV).text =
            context.getString(R.string.want_delete_merit)
        dialog.apply {
            findViewById<MaterialButton>(R.id.agreeBtn).setOnClickListener {
                // The dialog is dismissed before calling the presenter. The adapter does not
                // remove the row itself; that is left to whatever the presenter does with the id
                // and position.
                dismiss()
                presenter.deleteMerits(data[position].id!!, position)
            }
            findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
                dismiss()
            }
        }
        // As in the view dialog, the size is set only after show(), so the dialog fills the width.
        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
