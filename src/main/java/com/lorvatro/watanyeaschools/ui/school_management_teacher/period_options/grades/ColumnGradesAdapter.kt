/*
 * A tap on a cell opens a dialog with a decimal number field filled with the grade. Saving on a
 * stored grade changes that Grade in place and calls presenter.editGrades. Saving on an empty cell
 * calls presenter.addGrades with the student, column, marking period and grade book given to the
 * constructor. The adapter never adds to grades itself.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import android.app.Activity
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R

/**
 * Grid of one student's grades in one column: a cell per stored grade, then empty cells up to
 * maximumRecords. Tapping a grade edits it; tapping an empty cell adds a grade.
 */
class ColumnGradesAdapter(
    val context: Activity,
    val grades: List<GradesTeacherResponse.Grade>,
    val maximumRecords: Int,
    val presenter: GradeBookTeacherPresenter,
    val studentId: Long,
    val columnId: Long,
    val markingPeriodId: Long,
    val gradeBookId: Long,
    val endAt: String?,
    val weight: String?
) : RecyclerView.Adapter<ColumnGradesAdapter.CustomHolder>() {

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Example: 2 grades and maximumRecords 5 give 5 cells with "+" at positions 2 to 4; 6 grades
     * with a maximum of 5 give 6 cells, so no grade is hidden.
     */
    override fun getItemCount(): Int = maxOf(grades.size, maximumRecords)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.column_grade_list_item, viewGroup, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val grade = grades.getOrNull(position)
        holder.itemView.findViewById<TextView>(R.id.gradeValueTV)?.text =
            grade?.grade?.toString() ?: "+"
        // The listener captures this bind's grade, or null for an empty cell, which decides
        // between add and edit.
        holder.itemView.setOnClickListener { showGradeDialog(grade) }
    }

    private fun showGradeDialog(grade: GradesTeacherResponse.Grade?) {
        val gradeET = EditText(context)
        gradeET.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        gradeET.setText(grade?.grade?.toString() ?: "")
        AlertDialog.Builder(context)
            .setTitle(if (grade == null) R.string.add_grade else R.string.edit_grade)
            .setView(gradeET)
            .setPositiveButton(R.string.save) { _, _ ->
                val value = gradeET.text.toString().toFloatOrNull() ?: return@setPositiveButton
                if (grade == null) {
                    presenter.addGrades(studentId, columnId, markingPeriodId, gradeBookId, value)
                } else {
                    // Set before the request, so a later rebind shows the new value.
                    grade.grade = value
                    // Missing ids are sent as 0.
                    presenter.editGrades(
                        grade.grade_book_student_id ?: 0,
                        columnId,
                        grade.id ?: 0,
                        value
                    )
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
