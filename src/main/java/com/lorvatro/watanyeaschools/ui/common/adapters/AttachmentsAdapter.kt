/*
 * Shows a mutable list of attachments in a RecyclerView and opens an item's link in a browser when
 * it is tapped. In edit mode a delete button removes rows. The adapter works directly on the
 * caller's list: addAttachment appends local files, delete removes entries, each followed by
 * notifyDataSetChanged, and attachmentsList exposes that same list for reading.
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
 * The delete button is hidden only when isView is exactly true, so passing false or null shows it.
 */
class AttachmentsAdapter(
    private val context: Context,
    private val data: MutableList<Attachment>,
    private val isView: Boolean? = true
) :
    RecyclerView.Adapter<AttachmentsAdapter.CustomHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AttachmentsAdapter.CustomHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.attachments_list_item, viewGroup, false)
        return CustomHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: AttachmentsAdapter.CustomHolder, position: Int) {
        val item: View = holder.itemView

        val btDelete = item.findViewById<AppCompatImageButton>(R.id.bt_delete)
        btDelete?.visibility = if (isView == true) View.GONE else View.VISIBLE


        item.findViewById<AppCompatTextView>(R.id.tv_file_name)?.apply {
            text = data[position].name ?: ""
        }
        var link = ""
        if (data[position].url.isNullOrBlank().not()) {
            if (data[position].url?.contains("https://") == true) {
                link = data[position].url.toString()

            } else if (data[position].url?.contains("http://") == true) {

                link = data[position].url.toString()
            } else {
                link =
                    "https://sms.schoolhost.example/storage/" + data[position].url.toString()

            }
        }

        // A row without a link has no click listener, not one left from the item it showed before.
        if (link.isNullOrBlank().not())
            item.setOnClickListener {
                Util.openInBrowser(context, link)
            }
        else item.setOnClickListener(null)
        item.findViewById<AppCompatImageButton>(R.id.bt_delete)?.apply {
            setOnClickListener {
                // The check skips removal when the bound position no longer falls inside the list.
                if (position < data.size) {
                    data.removeAt(position)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Returns silently unless both arguments are non-null. The MIME type comes from the content
     * resolver. Every other field, including url, stays null, so the new row gets no click link.
     */
    fun addAttachment(uri: Uri?, file: File?) {
        if (uri == null || file == null) return

        val fileType = context.contentResolver.getType(uri)

        data.add(
            Attachment(
                null,
                file.name,
                null,
                fileType,
                null,
                null,
                null,
                null,
                uri,
                file
            )
        )
        notifyDataSetChanged()

    }

    /**
     * Returns the backing list itself, not a copy, so later adds and deletes show through it.
     */
    val attachmentsList: List<Attachment> get() = data


    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
