/*
 * Binds each weekly plan entry into a row showing its title, objective, subject name and date
 * range, plus an optional link button and an optional first attachment. The activity swaps in data
 * and calls notifyDataSetChanged, so the adapter always reads whatever list it currently holds.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.Util

import kotlinx.android.synthetic.main.weekly_plan_list_item.view.*

class WeeklyPlanAdapter(val context: Activity, var data: List<WeeklyPlanResponse.Data>) :
    RecyclerView.Adapter<WeeklyPlanAdapter.CustomHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.weekly_plan_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val holderView = holder.itemView
        val item = data[position]
        holderView.planTitleTV.text = item.title
        holderView.objectiveTV.text = item.objective
        holderView.subjectNameTV.text = item.subject?.name
        // Each date is shown as its localized label followed by the from or to value as received.
        holderView.fromDateBtn.text = context.getString(R.string.from_date) + ": " + item.from
        holderView.toDateBtn.text = context.getString(R.string.to_date) + ": " + item.to
        holderView.separatorBottom.visibility = View.GONE
        // Visibility is set in both branches because recycled rows would otherwise keep the
        // previous item's state.
        if (item.hyper_link.isNullOrEmpty()) {
            holderView.linkBtn.visibility = View.GONE
        } else {
            holderView.linkBtn.visibility = View.VISIBLE
        }
        // The listener is attached on every bind so that it captures the current item, replacing
        // the listener from the row's earlier use.
        holderView.linkBtn.setOnClickListener {
            if (!item.hyper_link.isNullOrEmpty()) {
                Util.openInBrowser(context, item.hyper_link)
            }
        }

        // Rows with no attachments hide the file area. Otherwise only the first attachment's name
        // and URL are used, so three attachments show as one.
        if (item.attachments.isNullOrEmpty()) {
            holderView.fileLayout.visibility = View.GONE
        } else {
            holderView.fileLayout.visibility = View.VISIBLE
            item.attachments!!.let { attachmentList ->
                if (attachmentList.isNullOrEmpty()) {
                    holderView.fileNameTV.text = ""
                    holderView.downloadBtn.visibility = View.GONE
                } else {
                    holderView.downloadBtn.visibility = View.VISIBLE
                    holderView.fileNameTV.text = attachmentList[0].name
                    holderView.downloadBtn.setOnClickListener {
                        Util.openInBrowser(context, attachmentList[0].url)
                    }

                }
            }
        }
    }


    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
