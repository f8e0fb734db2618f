/*
 * Screen callbacks for a teacher's assessments: a page with the last page number, the empty, error
 * and network states, and the position of a deleted row.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments

import com.lorvatro.watanyeaschools.base.BaseView

interface AssessmentsTeacherView : BaseView {
    fun showNetworkFailure()
    fun showError()
    fun showNoResult()
    fun showAssessments(response: List<AssessmentsTeacherResponse.Data>, last: Int)
    fun deleteAssessmentSuccess(position: Int)
}
