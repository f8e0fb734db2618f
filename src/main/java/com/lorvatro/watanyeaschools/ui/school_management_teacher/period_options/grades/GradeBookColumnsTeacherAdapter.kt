/*
 * Builds the grade view for one student inside a two-level expandable list. Each grade book column
 * becomes a group, and each group has one child that holds a three-wide grid of that student's
 * grades for the column. The header and the child find the student's data the same way: they take
 * the entries of student.columns whose column_id equals the column's id and use the first match.
 * The header adds up those grades. The child passes them, with the column's limits and ids and the
 * presenter, to a ColumnGradesAdapter.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration

class GradeBookColumnsTeacherAdapter(
    private val context: Activity,
    var student: GradesTeacherResponse.Student,
    val columns: List<GradesTeacherResponse.Column>,
    val presenter: GradeBookTeacherPresenter
) : BaseExpandableListAdapter() {


    var layoutManager: GridLayoutManager? = GridLayoutManager(context, 3)
    /**
     * One decoration is shared by every child view, and it is added to a grid only when that grid
     * has no decoration yet.
     */
    var itemDecoration: RecyclerViewItemDecoration? =
        RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.GRID)


    override fun getGroup(groupPosition: Int): Any = groupPosition

    override fun getChild(groupPosition: Int, childPosition: Int): Any = childPosition

    /**
     * Every group and child reports id 0, so hasStableIds below returns false.
     */
    override fun getGroupId(groupPosition: Int): Long = 0

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = 0

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {

        val v: View =
            convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.grades_teacher_child_child_list_item,
                null
            )

        // A new layout manager is set on each bind, even when the view is recycled.
        v.findViewById<RecyclerView>(R.id.gradesRecycler)?.layoutManager =
            GridLayoutManager(context, 3)

        // Add the spacing decoration only once per recycled view
        v.findViewById<RecyclerView>(R.id.gradesRecycler)?.itemDecorationCount?.let {
            // Recycled child views keep their decorations, so adding one on every bind would stack
            // the spacing again and again.
            if (it <= 0) {
                v.findViewById<RecyclerView>(R.id.gradesRecycler)?.addItemDecoration(itemDecoration!!)
            }
        }

        //Create recycler adapter
        var grades: List<GradesTeacherResponse.Grade> = listOf()

        // Grades the student has for this column
        val studentColumns = student.columns?.filter { sc ->
            columns[groupPosition].id!! == sc.column_id
        }
        // With no matching entry the grid gets an empty list; if several entries match, only the
        // first one's grades are used.
        if (!studentColumns.isNullOrEmpty()) {
            grades = studentColumns[0].grades!!
        }
        // A new adapter is built on every bind; the !! reads throw if the column has no
        // maximum_records, id, marking_period_id or grade_book_id, or if the student has no id.
        var columAdapter = ColumnGradesAdapter(
            context,
            grades,
            columns[groupPosition].maximum_records!!,
            presenter,
            student.id!!,
            columns[groupPosition].id!!,
            columns[groupPosition].marking_period_id!!,
            columns[groupPosition].grade_book_id!!,
            columns[groupPosition].end_at,
            columns[groupPosition].weight
        )

        //Attach adapter to recycler
        v.findViewById<RecyclerView>(R.id.gradesRecycler)?.adapter = columAdapter

        return v
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Each column has exactly one child, the grid of grades.
        return 1
    }

    override fun getGroupCount(): Int {
        Log.e("child group count:", "${columns.size}")
        return columns.size
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var v = convertView
        if (v == null) {
            v =
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.grades_teacher_child_group_list_item,
                    null
                )
        }
        Log.e("Column name: $groupPosition", columns[groupPosition].name!!)

        //get text view and set text
        v?.findViewById<TextView>(R.id.columnNameTV)?.text =
            "${columns[groupPosition].name!!}  (${columns[groupPosition].end_at}  , ${columns[groupPosition].weight})"
        // Example: grades 4.0, 6.5 and 10.0 for this column give a header total of 20.5.
        var columnTotalGrade = 0.0
        val studentColumn = student.columns?.filter { sc ->
            columns[groupPosition].id!! == sc.column_id
        }
        // With no entry for this column the header shows 0.0, so a recycled header keeps no other
        // column's total.
        if (!studentColumn.isNullOrEmpty()) {

            studentColumn[0].grades!!.forEach { grade ->
                columnTotalGrade += grade.grade!!
            }
        }

        //get text view and set text
        v?.findViewById<TextView>(R.id.gradeTV)?.text = columnTotalGrade.toString()

        // The view was inflated above when convertView was null, so the empty View only meets the
        // non-null return type.
        return v ?: View(context)
    }

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false
}
