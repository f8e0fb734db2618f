package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import java.io.Serializable

/**
 * Reply of POST teacher/grades: the grade that was stored.
 */
data class AddGradeResponse(
    val status: Int?,
    val message: String?,
    val grades: GradesTeacherResponse.Grade?
) : Serializable
