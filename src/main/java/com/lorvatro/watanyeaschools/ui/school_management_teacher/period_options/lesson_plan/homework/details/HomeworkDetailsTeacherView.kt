/*
 * Callbacks the homework-details presenter drives: details, correction success and the three
 * failure states.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details

import com.lorvatro.watanyeaschools.base.BaseView

interface HomeworkDetailsTeacherView : BaseView {
    fun showDetails(response: HomeworkDetailsTeacherResponse.Data)
    fun addCorrectionSuccess()
    fun showNoResult()
    fun showError()
    fun showNetworkFailure()
}
