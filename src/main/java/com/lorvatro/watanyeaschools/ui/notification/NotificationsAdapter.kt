/*
 * Binds notification entries into list rows: each row shows a fixed title, the notification text,
 * its date, and a download button shown only when attachments exist. The owning activity replaces
 * data and calls notifyDataSetChanged to refresh the rows.
 */
package com.lorvatro.watanyeaschools.ui.notification

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.Util

class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.CustomHolder> {

    val context: Activity
    var data : List<NotificationResponse.Data>

    constructor(context: Activity, data : List<NotificationResponse.Data>){
        this.context = context
        this.data= data

    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.notification_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        var v = holder!!.itemView
        val item= data!!.get(position)

        // The title is the same string for every row; only details and date vary.
        v.findViewById<TextView>(R.id.titleTV).text = context.getString(R.string.new_notification)
        v.findViewById<TextView>(R.id.detailsTV).text = item.notification

        v.findViewById<MaterialButton>(R.id.dateBtn).text = item.date

        var attachments = item.attachments

        // Visibility is set in both branches because recycled rows keep the previous item's state.
        if(attachments.isNullOrEmpty())
        v.findViewById<MaterialButton>(R.id.downloadBtn).visibility = View.GONE
        else v.findViewById<MaterialButton>(R.id.downloadBtn).visibility = View.VISIBLE
        // Opens only the first attachment's url; the check repeats so a tap does nothing when none
        // exist.
        v.findViewById<MaterialButton>(R.id.downloadBtn).setOnClickListener {
            if(!item.attachments.isNullOrEmpty())
            Util.openInBrowser(context,item.attachments.get(0).url)
        }

    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

}
