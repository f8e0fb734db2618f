/*
 * Renders a conversation's message history in a RecyclerView, choosing one of two row layouts per
 * message. `myId` is resolved once at construction from saved preferences, based on the logged-in
 * user type. `getItemViewType` compares each message's `from_user` with that id.
 * `onBindViewHolder` then switches between an image row and a text row according to the message
 * type and file mime. Type 2 messages are file messages: images load through Glide with rounded
 * corners, and other files show their URL as text. Tapping a type 2 row opens its URL through
 * `Util.openInBrowser`. `data` is a var, so a caller that swaps it must also notify the adapter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.Constant.Companion.RECEIVER
import com.lorvatro.watanyeaschools.utils.Constant.Companion.SENDER
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

class ChatAdapter(
    val context: Activity,
    var data: List<MessagesHistoryResponse.Data>
) : RecyclerView.Adapter<ChatAdapter.CustomHolder>() {

    /**
     * Remains null when no matching profile is saved, and then `getItemViewType` throws at its
     * `!!` on the first item.
     */
    var myId: Long? = null

    /**
     * The comparison is case-sensitive, since ignoreCase is false. Any other value, including a
     * missing one, falls through to the teacher profile's `user_id`.
     */
    init {
        myId =
            if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", false)) {
                SharedPreferenceHelper.getUserData()?.user?.id
            } else {
                SharedPreferenceHelper.getTeacherData()?.teacher?.user_id
            }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Messages from the current user get RECEIVER. For example, with myId 7, a message with
        // from_user 7 uses the receiver layout, while from_user 9 uses the sender layout.
        if (data[position].from_user!! == myId!!) {
            return RECEIVER
        }
        return SENDER
    }


    /**
     * Only RECEIVER and SENDER come from `getItemViewType`. Any other view type would leave
     * `holder` null, and the `!!` would throw.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val inflater = LayoutInflater.from(context)
        var holder: CustomHolder? = null

        when (viewType) {
            RECEIVER -> {
                val itemView = inflater.inflate(R.layout.chat_receiver_list_item, viewGroup, false)
                holder = CustomHolder(itemView, RECEIVER)
            }
            SENDER -> {
                val itemView = inflater.inflate(R.layout.chat_sender_list_item, viewGroup, false)
                holder = CustomHolder(itemView, SENDER)
            }
        }
        return holder!!
    }

    override fun onBindViewHolder(
        holder: ChatAdapter.CustomHolder,
        position: Int
    ) {
        // Views are recycled, so every branch sets the visibility of both the image row and the
        // text row; otherwise the state from an earlier binding would show through.
        val view = holder.itemView
        val type = holder.itemViewType

        if (type == SENDER) {
            val chat = data[position]
            when (chat.type) {
                2 -> {
                    // A mime such as "image/png" takes the image path. Any other mime, or a
                    // missing file or mime, takes the text path.
                    if (chat.file?.mime?.contains("image") == true) {

                        Log.e("sender: ", "img")
                        view.findViewById<ConstraintLayout>(R.id.imageRow).visibility = View.VISIBLE
                        view.findViewById<ConstraintLayout>(R.id.textRow).visibility = View.GONE

                        // Image rows show their date in `senderDateTV2`, so the text-row date view
                        // is hidden.
                        view.findViewById<TextView>(R.id.senderDateTV).visibility =
                            View.GONE
                        view.findViewById<TextView>(R.id.senderDateTV2).text = chat.created_at

                        loadImageWithGlide(
                            context,
                            view.findViewById<ImageView>(R.id.image),
                            chat.file!!.url,
                            RequestOptions().transform(
                                RoundedCorners(
                                    16
                                )
                            )
                        )
                    } else {
                        Log.e("sender: ", " not img")
                        view.findViewById<ConstraintLayout>(R.id.imageRow).visibility = View.GONE
                        view.findViewById<ConstraintLayout>(R.id.textRow).visibility = View.VISIBLE


                        view.findViewById<TextView>(R.id.senderDateTV).visibility =
                            View.VISIBLE
                        // A non-image file is shown as its URL string in the message bubble.
                        view.findViewById<TextView>(R.id.senderMessageTV).text =
                            chat.file?.url
                        view.findViewById<TextView>(R.id.senderDateTV).text = chat.created_at

                    }

                }
                else -> {
                    // Any type other than 2 is treated as a plain text message.
                    Log.e("sender: ", "text")

                    view.findViewById<ConstraintLayout>(R.id.imageRow).visibility = View.GONE
                    view.findViewById<ConstraintLayout>(R.id.textRow).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.senderDateTV).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.senderMessageTV).text = chat.message
                    view.findViewById<TextView>(R.id.senderDateTV).text = chat.created_at
                }

            }
        } else if (holder.itemViewType == RECEIVER) {
            val chat = data[position]
            // This reset is overwritten by every branch below; the image branch sets it to GONE
            // again.
            view.findViewById<ConstraintLayout>(R.id.textRowRec).visibility = View.GONE
            when (chat.type) {
                2 -> {
                    if (chat.file?.mime?.contains("image") == true) {

                        view.findViewById<ConstraintLayout>(R.id.imageRowRec).visibility =
                            View.VISIBLE
                        view.findViewById<TextView>(R.id.receiverDateTV).visibility = View.GONE
                        view.findViewById<ConstraintLayout>(R.id.textRowRec).visibility = View.GONE
                        // The receiver image row puts its date in `senderDateTVRec`, not in
                        // `receiverDateTV`.
                        view.findViewById<TextView>(R.id.senderDateTVRec).text = chat.created_at

                        loadImageWithGlide(
                            context,
                            view.findViewById<ImageView>(R.id.imageRec),
                            chat.file!!.url,
                            RequestOptions().transform(
                                RoundedCorners(
                                    16
                                )
                            )
                        )
                        // Reads the visibility back after it is set, for logging only.
                        Log.e("receiver: ", "img - ${view.findViewById<ConstraintLayout>(R.id.textRowRec).visibility}")

                    } else {
                        Log.e("receiver: ", "not img")

                        view.findViewById<ConstraintLayout>(R.id.imageRowRec).visibility = View.GONE
                        view.findViewById<TextView>(R.id.receiverDateTV).visibility = View.VISIBLE
                        view.findViewById<ConstraintLayout>(R.id.textRowRec).visibility =
                            View.VISIBLE

                        view.findViewById<TextView>(R.id.receiverMessageTV).text =
                            chat.file?.url
                        view.findViewById<TextView>(R.id.receiverDateTV).text = chat.created_at
                    }

                }
                else -> {
                    Log.e("receiver: ", "text")

                    view.findViewById<ConstraintLayout>(R.id.imageRowRec).visibility = View.GONE
                    view.findViewById<TextView>(R.id.receiverDateTV).visibility = View.VISIBLE
                    view.findViewById<ConstraintLayout>(R.id.textRowRec).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.receiverMessageTV).text = chat.message
                    view.findViewById<TextView>(R.id.receiverDateTV).text = chat.created_at
                }
            }
        }

        // A listener is set on every binding, so a recycled view that now shows a text message
        // replaces the old listener with one that does nothing.
        view.setOnClickListener {
            if (data[position].type == 2) {
                Util.openInBrowser(context, data[position].file?.url)
            }
        }

    }


    /**
     * The `type` argument is not stored; binding reads `holder.itemViewType`, which RecyclerView
     * sets.
     */
    inner class CustomHolder(view: View, type: Int) : RecyclerView.ViewHolder(view)
}
