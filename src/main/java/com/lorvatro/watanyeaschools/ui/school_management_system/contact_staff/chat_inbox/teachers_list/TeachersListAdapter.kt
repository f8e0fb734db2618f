package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatActivity

class TeachersListAdapter(
    val context: Activity, val data: List<TeachersListResponse.Data>,
    val newMsgCount: MutableList<Int>
) : RecyclerView.Adapter<TeachersListAdapter.CustomHolder>() {
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        return CustomHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.student_teachers_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        holder.itemView.apply {
            val item = data[position]

            val detailstv = findViewById<TextView>(R.id.detailsTV)
            detailstv.text = this@TeachersListAdapter.context.getString(R.string.subject) +": " + item.subject?.name
            val username = findViewById<TextView>(R.id.userNameTV)
            username.text = item.name


           if(newMsgCount[position]>0) {
               findViewById<TextView>(R.id.newMsgTV).visibility=View.VISIBLE
               findViewById<TextView>(R.id.newMsgTV).text = "${newMsgCount[position]} ${this@TeachersListAdapter.context.getString(R.string.new_message)}"
           }else{
               findViewById<TextView>(R.id.newMsgTV).visibility=View.GONE

           }

            setOnClickListener {
                newMsgCount[position]=0
                notifyDataSetChanged()
                val intent = Intent(this@TeachersListAdapter.context, ChatActivity::class.java)
                intent.putExtra("name", data[position].name)
                intent.putExtra("RECEIVER_ID", data[position].user_id!!)
                this@TeachersListAdapter.context.startActivity(intent)
            }
            findViewById<MaterialButton>(R.id.sendMsgBtn).setOnClickListener {
                newMsgCount[position]=0
                notifyDataSetChanged()
                val intent = Intent(this@TeachersListAdapter.context, ChatActivity::class.java)
                intent.putExtra("name", data[position].name)
                intent.putExtra("RECEIVER_ID", data[position].user_id!!)
                this@TeachersListAdapter.context.startActivity(intent)
            }
        }
    }
}
