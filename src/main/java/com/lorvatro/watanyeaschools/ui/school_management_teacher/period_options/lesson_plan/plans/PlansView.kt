/*
 * Callbacks PlansPresenter drives: the plan list, empty and error states, network failure, and
 * removing a deleted row by position.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

import com.lorvatro.watanyeaschools.base.BaseView

interface PlansView : BaseView {
    fun showNoResult()
    fun showError()
    fun showNetworkFailure()
    fun showPlans(response: List<PlansResponse.Data>)
    fun deletePlanSuccess(position: Int)
}
