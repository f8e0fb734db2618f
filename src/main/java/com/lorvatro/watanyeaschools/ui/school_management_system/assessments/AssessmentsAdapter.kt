/*
 * Binds each assessment to a list row that shows its subject, title, date and type, and a download
 * button that appears only when the item has attachments. Tapping the button opens the download
 * dialog for that item's attachments, or shows a no-attachments toast when there are none. The
 * data list is replaced from outside, so the caller must notify the adapter after setting it.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.assessments

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.components.Dialogs

import kotlinx.android.synthetic.main.assessment_list_item.view.*

class AssessmentsAdapter(val context: Activity, var data: List<AssessmentsResponse.Data>) :
    RecyclerView.Adapter<AssessmentsAdapter.CustomHolder>(){

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): CustomHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.assessment_list_item, viewGroup, false)
        return CustomHolder(itemView)
    }
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        val item = data[position]

        /**
         * Subject and type may be null, and a null name leaves that text view empty.
         */
        itemView.subjectNameTV.text = item.subject?.name
        itemView.titleTV.text = item.title
        itemView.dateTV.text = item.date
        itemView.typeTV.text = item.type?.name

        Log.e(
            "attachments",
            (data[position].attachments == null || data[position].attachments!!.isEmpty()).toString()
        )
        /**
         * Null and empty attachment lists are treated alike; visibility is set in both branches
         * because rows are reused for other items.
         */
        if (data[position].attachments == null || data[position].attachments!!.isEmpty()) {
            itemView.downloadBtn.visibility = View.GONE
        } else {
            itemView.downloadBtn.visibility = View.VISIBLE
        }
            itemView.downloadBtn.setOnClickListener {
                if (data[position].attachments == null || data[position].attachments!!.isEmpty()) Toast.makeText(
                    context,
                    context.getString(R.string.no_attachments_found), Toast.LENGTH_LONG
                ).show()
                else {
                    // Passes the bound item's whole attachment list to the dialog.
                    Dialogs.openDownLoadDialog(context, data[position].attachments)
                }
            }
        itemView.setOnClickListener {
        }
    }

}
