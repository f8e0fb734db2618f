/*
 * Shows students as groups of an expandable list, with each student's name as the header and one
 * child that is itself a nested expandable list of that student's grade book columns. The nested
 * list is built on every child bind from a GradeBookColumnsTeacherAdapter, given this student, the
 * shared columns and the presenter. lastColumnGroupPosition is shared by all nested lists. It
 * keeps at most one column open within a list and reopens the same column position when another
 * student's list is built.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.lorvatro.watanyeaschools.R

class GradeBookTeacherAdapter(
    private val context: Activity,
    var students: List<GradesTeacherResponse.Student>,
    val columns: List<GradesTeacherResponse.Column>,
    val presenter: GradeBookTeacherPresenter
) : BaseExpandableListAdapter() {

    /**
     * -1 means no column has been expanded yet; otherwise it is the column position last expanded
     * in any student's nested list.
     */
    var lastColumnGroupPosition = -1

    override fun getGroup(groupPosition: Int): Any = groupPosition

    override fun getChild(groupPosition: Int, childPosition: Int): Any = childPosition

    override fun getGroupId(groupPosition: Int): Long = 0

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = 0

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {

        Log.e("Group students: ", students[groupPosition].toString())
        // convertView is ignored, so each bind makes a new adapter and a new nested list.
        val columnsAdapter =
            GradeBookColumnsTeacherAdapter(context, students[groupPosition], columns, presenter)
        val expandableColumnGroup = GradeBookColumnExpandableList(context)
        expandableColumnGroup.setAdapter(columnsAdapter)
        expandableColumnGroup.setGroupIndicator(null)
        // Keep only one column expanded at a time
        expandableColumnGroup.setOnGroupExpandListener { groupPosition ->
            if (lastColumnGroupPosition != -1 && groupPosition != lastColumnGroupPosition) {
                expandableColumnGroup.collapseGroup(lastColumnGroupPosition)
            }
            // Example: expanding column 2 after column 0 collapses 0 and records 2.
            lastColumnGroupPosition = groupPosition
        }
        // The listener is already attached when this runs, and the position it reports equals
        // lastColumnGroupPosition, so nothing is collapsed.
        if (lastColumnGroupPosition != -1) expandableColumnGroup.expandGroup(lastColumnGroupPosition)

        return expandableColumnGroup
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Each student has one child, the nested column list.
        return 1
    }

    override fun getGroupCount(): Int = students.size

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // Inflating with parent and false gives the header the parent's layout params without
        // attaching it to the parent.
        val v: View = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.grades_teacher_group_list_item,
            parent,
            false
        )

        //get text view and set text
        v.findViewById<TextView>(R.id.studentNameTV)?.text = students[groupPosition].name


        Log.e("Group stud$groupPosition: ", students[groupPosition].toString())
        return v
    }

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

}
