/*
 * On every bind the row's spinner is reset in a fixed order: its listener is removed, a new
 * ArrayAdapter of the code names is set, the student's current code is selected, and only then is
 * a new listener attached that writes into the bound item.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R

/**
 * One row per student with a drop-down of the attendance codes; picking a code stores it in the
 * student's item, which is what the save request is built from. A null code means none is set.
 */
class AttendanceTeacherAdapter(
    val context: Activity,
    var data: List<AttandanceTeacherResponse.Data>,
    var codes: List<AttandanceTeacherResponse.AttendanceCode?>
) : RecyclerView.Adapter<AttendanceTeacherAdapter.CustomHolder>() {

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.attendance_teacher_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<TextView>(R.id.studentNameTV)?.text = item.name
        val codeSpinner = holder.itemView.findViewById<Spinner>(R.id.codeSpinner) ?: return
        // A recycled spinner still carries the previous student's listener; clearing it first
        // keeps the new adapter and selection from writing into that other student's item.
        codeSpinner.onItemSelectedListener = null
        codeSpinner.adapter =
            ArrayAdapter(context, R.layout.drop_down_text, codes.map { it?.name ?: "-" })
        // Ids are compared, so a student with no code matches the null entry at 0; e.g. code id 2
        // in [null, 1, 2] gives index 2, and a code not in the list gives -1.
        val selected = codes.indexOfFirst { it?.id == item.attendance?.attendanceCode?.id }
        codeSpinner.setSelection(if (selected < 0) 0 else selected, false)
        codeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Position 0 clears attendance to null; other positions wrap the code in a new
                // Attendance.
                item.attendance = codes[pos]?.let { AttandanceTeacherResponse.Attendance(it) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
