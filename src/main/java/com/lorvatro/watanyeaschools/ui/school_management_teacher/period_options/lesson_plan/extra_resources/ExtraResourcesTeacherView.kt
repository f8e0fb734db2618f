/*
 * These callbacks are sent to the view from the main thread: a resource page with the last page
 * number, a deleted row's position, and three failure states.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources

import com.lorvatro.watanyeaschools.base.BaseView

interface ExtraResourcesTeacherView : BaseView {
    fun showExtraResources(response : List<ExtraResourcesTeacherResponse.Data>, last: Int)
    fun deleteExtraResourceSuccess(position: Int)
    fun showNetworkFailure()
    fun showNoResult()
    fun showError()
}
