/*
 * Binds each merit in data to a row that shows its date, merit value, type, note and reason title.
 * The activity passes in its growing list and calls notifyDataSetChanged after each page, so rows
 * are read from data at bind time.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R

class MeritsAdapter(val context: Activity,  var data: List<MeritsResponse.Data>) :
    RecyclerView.Adapter<MeritsAdapter.CustomHolder>() {


    /**
     * Follows the current size of data, so new items show only after the owner notifies the
     * adapter.
     */
    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.merit_list_item, viewGroup, false)
        return CustomHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        // position must lie within data.
        val item = data[position]
        itemView.apply {
            findViewById<MaterialButton>(R.id.dateTV)?.text = item.date_at
            findViewById<TextView>(R.id.countTV)?.text = item.merit
            findViewById<TextView>(R.id.typeTV)?.text = item.type
            findViewById<TextView>(R.id.noteTV)?.text = item.note
            // A null reason sets the reason text to null.
            findViewById<TextView>(R.id.reasonTV)?.text = item.reason?.title
        }
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


}
