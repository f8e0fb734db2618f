package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import com.lorvatro.watanyeaschools.base.BaseView

interface GradesTeacherView : BaseView {
    fun showNetworkFailure()
    fun showError()
    fun showNoResult()
    fun showGrades(response: GradesTeacherResponse.Data)
    /**
     * The ids are the ones given to the last addGrades call.
     */
    fun addGradesSuccess(
        response: GradesTeacherResponse.Grade,
        currentStudentId: Long?,
        currentGradeBookId: Long?,
        currentColumnId: Long?
    )
    fun editGradesSuccess()
}
