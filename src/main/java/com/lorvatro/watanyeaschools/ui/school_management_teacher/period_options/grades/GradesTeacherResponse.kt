package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import java.io.Serializable

/**
 * The grade book of a subject for a class or group: its columns and every student's grades.
 */
data class GradesTeacherResponse(
    val status: Int?,
    val message: String?,
    val data: Data?
) : Serializable {
    data class Data(
        var students: MutableList<Student>?,
        var columns: MutableList<Column>?
    ) : Serializable

    data class Column(
        val id: Long?,
        val name: String?,
        val grade_book_id: Long?,
        val marking_period_id: Long?,
        val maximum_records: Int?,
        val end_at: String?,
        val weight: String?
    ) : Serializable {
        /**
         * The text shown in drop-down lists.
         */
        override fun toString(): String {
            return name.toString()
        }
    }

    data class Student(
        val id: Long?,
        val name: String?,
        val columns: MutableList<StudentColumn>?
    ) : Serializable

    data class StudentColumn(
        val id: Long?,
        val column_id: Long?,
        val grade_book_id: Long?,
        val student_id: Long?,
        val marking_period_id: Long?,
        val grades: MutableList<Grade>?
    ) : Serializable

    /**
     * grade changes in place when the teacher edits it.
     */
    data class Grade(
        val id: Long?,
        val grade_book_student_id: Long?,
        var grade: Float?
    ) : Serializable
}
