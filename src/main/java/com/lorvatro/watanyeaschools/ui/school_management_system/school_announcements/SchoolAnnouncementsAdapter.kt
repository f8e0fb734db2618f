/*
 * Binds announcements to rows of announcement_list_item, each with a colour stripe, an optional
 * student name, HTML content and one attachment control. getItemViewType picks an image or file
 * row from the first attachment's mime type. onBindViewHolder reads holder.itemViewType and shows
 * either a tappable image, which opens FullImageActivity, or a link button that passes the URL to
 * Util.openInBrowser. Both types inflate the same layout, so each bind sets visibility and
 * listeners again.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

class SchoolAnnouncementsAdapter(
    val context: Activity,
    var data: List<SchoolAnnouncementsResponse.Data>
) : RecyclerView.Adapter<SchoolAnnouncementsAdapter.CustomHolder>() {
    /**
     * View type codes returned by getItemViewType; only the fact that they differ matters.
     */
    var imageType = 1
    var fileType = 2
    var colors: ArrayList<Int> = arrayListOf(R.color.purple, R.color.blue_sky, R.color.colorPrimary, R.color.green, R.color.yellow)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only attachment 0 is checked: a mime without "image" (case ignored) gives a file row,
        // and an announcement with no attachments gives an image row.
        return if (data[position].attachments!!.isNotEmpty()) if (data[position].attachments!![0].mime!!.contains("image", ignoreCase = true)) imageType else fileType else imageType
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): CustomHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.announcement_list_item, viewGroup, false)
        // The holder does nothing with the type argument; RecyclerView keeps the real type in
        // itemViewType.
        return CustomHolder(view, imageType)
    }

    override fun onBindViewHolder(
        holder: CustomHolder,
        position: Int
    ) {
        val itemView: View = holder.itemView
        val item = data[position]
        // For example, position 7 with five colours gives index 2, colorPrimary, and the pattern
        // repeats every five rows.
        val positionColor :Int = position % colors.size
        itemView.findViewById<View>(R.id.colorView)
                .setBackgroundColor(ContextCompat.getColor(context, colors[positionColor]))
        if (holder.itemViewType == imageType) {
            itemView.findViewById<View>(R.id.imageLayout).visibility = View.VISIBLE
            itemView.findViewById<MaterialButton>(R.id.linkBtn).visibility = View.GONE
            // A recycled row drops the image and the tap of the announcement it showed before.
            Glide.with(context).clear(itemView.findViewById<ImageView>(R.id.img))
            itemView.findViewById<View>(R.id.imageLayout).setOnClickListener(null)
            // An image row with no attachment keeps the image area visible but empty and without a
            // tap action.
            if (item.attachments != null && item.attachments!!.isNotEmpty()) {
                if (!item.attachments!![0].url.isNullOrEmpty()) {
                    loadImageWithGlide( context,itemView.findViewById<ImageView>(R.id.img), item.attachments!![0].url)
                    itemView.findViewById<View>(R.id.imageLayout).setOnClickListener {
                        val imageIntent = Intent(context, FullImageActivity::class.java)
                        // Uses the extra key that FullImageActivity reads.
                        imageIntent.putExtra("news_Image", item.attachments!![0].url)
                        context.startActivity(imageIntent)
                    }
                }
            }
        }
        else if (holder.itemViewType == fileType) {
            itemView.findViewById<View>(R.id.imageLayout).visibility = View.GONE
            // The button shows only when an attachment exists, and its listener is replaced on
            // each bind so it opens this item's URL.
            if (item.attachments != null && item.attachments!!.isNotEmpty()) {
                itemView.findViewById<MaterialButton>(R.id.linkBtn).visibility = View.VISIBLE
                itemView.findViewById<MaterialButton>(R.id.linkBtn)
                        .setOnClickListener { Util.openInBrowser(context, item.attachments!![0].url) }
            }
            else itemView.findViewById<MaterialButton>(R.id.linkBtn).visibility = View.GONE
        }
        // Visibility is set in both branches because a recycled row may still show an earlier
        // student's name.
        if (item.student != null)
            itemView.findViewById<TextView>(R.id.titleTV).apply { text = item.student?.full_name; visibility = View.VISIBLE }
        else itemView.findViewById<TextView>(R.id.titleTV).visibility = View.GONE
        // Legacy mode turns the content's HTML tags into styled text.
        itemView.findViewById<TextView>(R.id.detailsTV).text =
            HtmlCompat.fromHtml(item.content!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Adds no fields, so views are looked up with findViewById on every bind.
     */
    inner class CustomHolder(itemView: View, type: Int) : RecyclerView.ViewHolder(itemView)
}
