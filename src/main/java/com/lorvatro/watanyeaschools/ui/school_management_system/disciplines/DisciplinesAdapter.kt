/*
 * Turns each discipline record into a discipline_list_item row showing the reason's title, the
 * date string as received and the note; a null field leaves its text empty.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.disciplines

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import kotlinx.android.synthetic.main.discipline_list_item.view.*

class DisciplinesAdapter(val context: Activity, var data: List<DisciplinesResponse.Data>) :
    RecyclerView.Adapter<DisciplinesAdapter.CustomHolder>() {

    // data is the activity's own list, so the count follows appended pages once the activity calls
    // notifyDataSetChanged.
    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.discipline_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item = data[position]
        holder.itemView.apply {
            reasonTV.text = item.reason?.title
            dateTV.text = item.date_at
            noteTV.text = item.note
        }
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
