/*
 * Binds each lesson plan in `data` to a row of `lesson_plan_list_item`, filling its text fields
 * and showing the link, video and download controls only when the item has a link, videos or
 * attachments. Row clicks go three ways: the link opens in a browser, the download button opens a
 * download dialog for the item's attachments, and the video thumbnail posts a `LessonPlanEventBus`
 * event with the row position for whatever subscriber is registered on the default EventBus.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.event_bus.LessonPlanEventBus
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

import kotlinx.android.synthetic.main.lesson_plan_list_item.view.*

import org.greenrobot.eventbus.EventBus

class LessonPlanAdapter(val context: Activity, var data: List<LessonPlanResponse.Data>) :
    RecyclerView
    .Adapter<LessonPlanAdapter.CustomHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        return CustomHolder(LayoutInflater.from(context).inflate(R.layout.lesson_plan_list_item, viewGroup, false))
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        holder.itemView.apply {
            val item = data[position]
            subjectNameTV.text = item.subject?.name
            titleTV.text = item.title
            dateTV.text = item.date
            notesTV.text = item.note
            objectiveTV.text=item.objective
            // The link button is hidden when `hyper_link` is null or empty, and the click listener
            // checks again before opening the browser.
            if (!item.hyper_link.isNullOrEmpty()){
                linkBtn.visibility=View.VISIBLE
            }else{
                linkBtn.visibility=View.GONE
            }
            // Holders are recycled, so every listener is set again on each bind and reads the item
            // of the current position.
            linkBtn.setOnClickListener {
                if (!item.hyper_link.isNullOrEmpty()){
                    Util.openInBrowser(this@LessonPlanAdapter.context, item.hyper_link)
                }
            }

            // A null or empty `videos` list hides both the `tv4` label and the thumbnail.
            // Otherwise only the first video's `url` is loaded into `img` as the preview, so a
            // plan with three videos still shows one thumbnail.
            if (data[position].videos==null||data[position].videos?.isEmpty() == true) {
                tv4.visibility = View.GONE
                videoImg.visibility = View.GONE
            } else {
                tv4.visibility = View.VISIBLE
                videoImg.visibility = View.VISIBLE
                loadImageWithGlide(this@LessonPlanAdapter.context,img,data[position].videos?.get(0)?.url)
            }
            // `attachments` follows the same rule: the button shows only when the list has at
            // least one entry.
            if (data[position].attachments==null ||data[position].attachments?.isEmpty() == true) {
                downloadBtn.visibility=View.GONE
            }else{
                downloadBtn.visibility=View.VISIBLE
            }
            downloadBtn.setOnClickListener {
               // The toast covers the empty case even though the button is already hidden for it.
               if (data[position].attachments==null ||data[position].attachments?.isEmpty() == true){
                   Toast.makeText(this@LessonPlanAdapter.context,this@LessonPlanAdapter.context.getString(R.string.no_attachments_found),Toast.LENGTH_LONG).show()
               }else{
                   Dialogs.openDownLoadDialog(this@LessonPlanAdapter.context,data[position].attachments)
               }
            }
            // Only the position is posted, so a subscriber must look the item up in the same list
            // this adapter is showing.
            videoImg.setOnClickListener {
                EventBus.getDefault().post(
                    LessonPlanEventBus(
                        position
                    )
                )
            }
        }
    }
}
