/*
 * Binds each extra-resource entry to a row of the extra_resources_list_item layout, showing its
 * subject name, date, note, a link button, a download button and a video thumbnail. The link and
 * download buttons appear only when the entry has a link or attachments. A download tap opens the
 * download dialog. A thumbnail tap posts the row position on the default EventBus.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.event_bus.ExtraResourceEventBus
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

import kotlinx.android.synthetic.main.extra_resources_list_item.view.*

import org.greenrobot.eventbus.EventBus

/**
 * data is a var, so the owner can swap in a new list; rows show that list once the adapter is
 * notified.
 */
class ExtraResourcesAdapter(val context: Activity, var data: List<ExtraResourcesResponse.Data>) : RecyclerView.Adapter<ExtraResourcesAdapter.CustomHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.extra_resources_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("NewApi")
    override fun onBindViewHolder(holder: ExtraResourcesAdapter.CustomHolder, position: Int) {
        val item = data[position]
        holder.itemView.apply {
            subjectNameTV.text = item.subject?.name
            dateTV.text = item.date
            notesTV.text = item.note
            run {
                val hyperLink = item.hyper_link
                // Visibility is set in both branches because rows are recycled and may still carry
                // the state of an earlier item.
                linkBtn.visibility = if (hyperLink.isNullOrEmpty()) View.GONE else View.VISIBLE
                linkBtn.setOnClickListener {
                    if (!hyperLink.isNullOrEmpty()) Util.openInBrowser(this@ExtraResourcesAdapter.context, item.hyper_link)
                }
                // img first gets the placeholder drawable. When the item has videos, the same view
                // is reloaded with the first video's url, so a row without videos keeps the
                // placeholder.
                loadImageWithGlide(this@ExtraResourcesAdapter.context, img, R.drawable.video_img)
                val videos = item.videos
                if (videos.isNullOrEmpty()) {
                    tv4.visibility = View.GONE
                    videoImg.visibility = View.GONE
                } else {
                    tv4.visibility = View.VISIBLE
                    videoImg.visibility = View.VISIBLE
                    loadImageWithGlide(this@ExtraResourcesAdapter.context, img, videos[0]?.url)
                }
            }
            run {
                val attachments = item.attachments
                downloadBtn.visibility = if (attachments.isNullOrEmpty()) View.GONE else View.VISIBLE
                downloadBtn.setOnClickListener {
                    // This reads data[position] at tap time rather than the bound item, so the
                    // check and the dialog use whatever list data holds when tapped.
                    if (data[position].attachments.isNullOrEmpty())
                        Toast.makeText(this@ExtraResourcesAdapter.context, this@ExtraResourcesAdapter.context.getString(R.string.no_attachments_found), Toast.LENGTH_LONG).show()
                    else
                        Dialogs.openDownLoadDialog(this@ExtraResourcesAdapter.context, data[position].attachments)
                }
            }
            videoImg.setOnClickListener {
                // The event carries only the position from bind time, which indexes the list the
                // adapter held when the row was bound.
                EventBus.getDefault().post(ExtraResourceEventBus(position))
            }
        }
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
