/*
 * Defines the row model of the teacher's inbox and the adapter that binds it: each row shows a
 * name and an optional second line, and a tap opens ChatActivity for that person.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatActivity

/**
 * A person the teacher can chat with: userId is the chat receiver, details a second line.
 */
data class ParentItem(val userId: Long?, val name: String?, val details: String?)

/**
 * Tapping a row opens ChatActivity with RECEIVER_ID and name.
 */
class ParentsListAdapter(
    private val context: Activity,
    private val data: List<ParentItem>
) : RecyclerView.Adapter<ParentsListAdapter.CustomHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder =
        CustomHolder(LayoutInflater.from(context).inflate(R.layout.parents_list_item, parent, false))

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        // Rows are read by position on every bind, so the owner must call a notify method after
        // changing the list.
        val item = data[position]
        holder.itemView.findViewById<TextView>(R.id.userNameTV)?.text = item.name
        holder.itemView.findViewById<TextView>(R.id.detailsTV)?.apply {
            text = item.details
            // A null or blank details hides the second line, so previous-chat rows, which pass
            // null, show only a name.
            visibility = if (item.details.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            // A row without userId ignores taps, so no chat opens without a receiver id.
            val receiverId = item.userId ?: return@setOnClickListener
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("name", item.name)
            // receiverId is a non-null Long here, so the extra is stored as a long under
            // RECEIVER_ID.
            intent.putExtra("RECEIVER_ID", receiverId)
            context.startActivity(intent)
        }
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
