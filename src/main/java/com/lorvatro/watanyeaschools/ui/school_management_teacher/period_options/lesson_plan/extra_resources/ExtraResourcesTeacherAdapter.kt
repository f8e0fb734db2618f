/*
 * Each row shows the resource's date, recipient name and note. The link and attachments buttons
 * appear only when there is a non-blank link or at least one file. The screen values passed to the
 * constructor are kept only to be forwarded as extras to the edit screen. Positions for edit and
 * delete are read from the holder at click time rather than at bind time.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources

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
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources.AddExtraResourceActivity
import com.lorvatro.watanyeaschools.utils.Util

/**
 * Rows of the teacher's extra resources. Edit opens AddExtraResourceActivity with the row and the
 * screen's extras; delete asks first and goes through the presenter.
 */
class ExtraResourcesTeacherAdapter(
    private val context: Activity,
    private var data: MutableList<ExtraResourcesTeacherResponse.Data>,
    private val presenter: ExtraResourcesTeacherPresenter,
    private val subject: IdName?,
    private val _class: Class?,
    private val groupId: Long?,
    private val periodId: Int?,
    private val yearLevel: YearLevelResponse.Data?,
    private val classGroup: Int?,
    private val date: String?
) : RecyclerView.Adapter<ExtraResourcesTeacherAdapter.CustomHolder>() {

    /**
     * Swaps the list without notifying; the caller has to call a notify method so the rows match.
     */
    fun setData(data: MutableList<ExtraResourcesTeacherResponse.Data>) {
        this.data = data
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder =
        CustomHolder(LayoutInflater.from(context).inflate(R.layout.extra_resource_teacher_list_item, viewGroup, false))

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val root = holder.itemView
        val item = data[position]
        root.findViewById<TextView>(R.id.dateTV)?.text = item.date
        root.findViewById<TextView>(R.id.sendToTV)?.text = item.send_to?.name
        root.findViewById<TextView>(R.id.noteTV)?.text = item.note

        // Attachments come before videos in the download dialog; e.g. 2 attachments and 1 video
        // give 3 files and a visible button.
        val files = (item.attachments ?: emptyList()) + (item.videos ?: emptyList())
        root.findViewById<MaterialButton>(R.id.linkBtn)?.apply {
            // A blank link hides the button, so its listener cannot fire with an empty link.
            visibility = if (item.hyper_link.isNullOrBlank()) View.GONE else View.VISIBLE
            setOnClickListener { Util.openInBrowser(context, item.hyper_link) }
        }
        root.findViewById<MaterialButton>(R.id.attachmentsBtn)?.apply {
            visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { Dialogs.openDownLoadDialog(context, files) }
        }

        root.findViewById<MaterialButton>(R.id.editBtn)?.setOnClickListener {
            val intent = Intent(context, AddExtraResourceActivity::class.java)
            // These extra keys have to match the ones AddExtraResourceActivity reads.
            intent.putExtra("operation", "edit")
            // The row is read at click time, so a list changed since binding still opens the
            // tapped resource.
            intent.putExtra("extra_resource", data[holder.adapterPosition])
            intent.putExtra("yearLevel", yearLevel)
            intent.putExtra("date", date)
            intent.putExtra("subject", subject)
            intent.putExtra("periodId", periodId)
            intent.putExtra("class_group", classGroup)
            intent.putExtra("class", _class)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }

        root.findViewById<MaterialButton>(R.id.deleteBtn)?.setOnClickListener {
            Dialogs.showMessageTwoButtonsDialog(context, context.getString(R.string.want_delete_extra_resource)) {
                // The position is read after confirmation, since rows may move or go while the
                // dialog is open; NO_POSITION means the row is gone and nothing is sent.
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) presenter.deleteExtraResources(data[current].id, current)
            }
        }
    }

    inner class CustomHolder(view: View) : RecyclerView.ViewHolder(view)
}
