/*
 * Lists Attachment videos in a RecyclerView, one row each showing its name; the delete button
 * removes the entry from videosList itself, which callers read back as the public list.
 */
package com.lorvatro.watanyeaschools.ui.common.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.utils.Util
import java.io.File

/**
 * The videos of a lesson plan or extra resource: uploaded ones open in the browser, picked ones
 * wait for upload. isView false shows the delete button.
 */
class VideosAdapter(
    private val context: Context,
    val videosList: ArrayList<Attachment>,
    private val isView: Boolean? = true
) : RecyclerView.Adapter<VideosAdapter.CustomHolder>() {

    override fun getItemCount(): Int = videosList.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder =
        CustomHolder(LayoutInflater.from(context).inflate(R.layout.attachments_list_item, viewGroup, false))

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item = holder.itemView
        item.findViewById<AppCompatTextView>(R.id.tv_file_name)?.text = videosList[position].name ?: ""
        // Picked videos have no url, since addVideo passes null, so tapping one hands null to
        // Util.openInBrowser.
        item.setOnClickListener { Util.openInBrowser(context, videosList[position].url) }
        item.findViewById<AppCompatImageButton>(R.id.bt_delete)?.apply {
            // isView is nullable: only an explicit true hides the button, so null shows it just
            // like false.
            visibility = if (isView == true) View.GONE else View.VISIBLE
            setOnClickListener {
                // position is captured at bind time; the bounds check stops a stale listener from
                // indexing past the end, and notifyDataSetChanged rebinds every row.
                if (position < videosList.size) {
                    videosList.removeAt(position)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Adds a picked video; its MIME type comes from the content resolver.
     */
    fun addVideo(uri: Uri?, file: File) {
        if (uri == null) return
        // Builds a local entry with null id, url and size; the MIME type may be null, and uri and
        // file are kept for a later upload.
        videosList.add(Attachment(null, file.name, null, context.contentResolver.getType(uri), null, null, null, null, uri, file))
        notifyDataSetChanged()
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
