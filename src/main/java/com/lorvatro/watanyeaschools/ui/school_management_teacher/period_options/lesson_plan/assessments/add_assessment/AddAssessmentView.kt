/*
 * Callbacks the assessment presenter uses to report success, errors, network failure or a 400
 * reply.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment

import com.lorvatro.watanyeaschools.base.BaseView

interface AddAssessmentView : BaseView {
    fun showError()
    fun showNetworkFailure()
    fun addAssessmentSuccess()
    fun showNoResult()
}
