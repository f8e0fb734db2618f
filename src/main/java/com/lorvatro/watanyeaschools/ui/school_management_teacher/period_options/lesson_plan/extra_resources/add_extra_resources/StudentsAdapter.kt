/*
 * Shows each IdName as a checkbox row and keeps selectedStudents in step with taps. Binding checks
 * a row when its id is in selectedStudents. A click edits that list according to sendTo, rebinds
 * every row, and posts a CheckListEventBus carrying type so subscribers can read the new
 * selection.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.event_bus.CheckListEventBus
import com.lorvatro.watanyeaschools.ui.common.models.IdName

import kotlinx.android.synthetic.main.checkbox_item.view.*

import org.greenrobot.eventbus.EventBus

class StudentsAdapter(
    private val context: Activity,
    var data: List<IdName>,
    var selectedStudents: MutableList<Long>,
    var sendTo: Int,
    var type: Int?,
    private val isEdit: Boolean? = false
) :
    RecyclerView.Adapter<StudentsAdapter.CustomHolder>() {
    override fun getItemCount(): Int {
        return data!!.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.checkbox_item, viewGroup, false)

        return CustomHolder(view)

    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        holder.itemView.checkbox?.text = data!![position].name
        Log.e("check: ", selectedStudents!!.contains(data!![position].id).toString())
        if (selectedStudents!!.contains(data!![position].id)) {
            Log.e("", "found")
            holder.itemView.checkbox?.isChecked = true
        } else {
            Log.e("", "not found")
            holder.itemView.checkbox?.isChecked = false

        }
        // Only a non-null isEdit acts: true disables the checkbox and false enables it. Null
        // leaves a recycled view's enabled state as it was.
        isEdit?.let { holder.itemView.checkbox?.isEnabled = !it }
        holder.itemView.checkbox?.setOnClickListener {
            Log.e("", "onClick(v: View?)")
            if (holder.itemView.checkbox?.isChecked == true) {
                // Mode 2 allows many selections. The id is appended, or 0L when the id is null.
                if (sendTo == 2) {
                    selectedStudents!!.add(data!![position].id ?: 0L)
                } else if (sendTo == 3) {
                    // Mode 3 keeps one selection: a fresh list holding only this id replaces the
                    // field, so checking id 7 turns [4, 9] into [7].
                    selectedStudents = ArrayList()
                    selectedStudents!!.add(data!![position].id ?: 0L)
                    Log.e("adapter seStudents", selectedStudents!!.toString())

                }
            } else {
                if (sendTo == 2)
                    selectedStudents!!.remove(data!![position].id)
                else if (sendTo == 3)
                    // Unchecking in mode 3 empties the selection. Any other sendTo leaves the list
                    // unchanged but still rebinds and posts.
                    selectedStudents = ArrayList()
            }
            // Rebinding all rows lets the other checkboxes show the replaced list in mode 3.
            notifyDataSetChanged()

            EventBus.getDefault().post(CheckListEventBus(type))

        }
        }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
