/*
 * Screen callbacks for adding or editing a lesson plan: classes, groups and per-row periods to
 * choose from, showing or hiding add, failure states and save success.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Period

interface AddPlanView : BaseView {
    fun showNetworkFailure()
    fun showError()
    fun showNoResult()
    fun showAdd()
    fun hideAdd()
    fun showClasses(response: List<IdName>)
    fun showGroups(response: List<IdName>)
    /**
     * position is the class row the periods belong to.
     */
    fun showClassPeriods(response: List<Period>, position: Int)
    fun addPlanSuccess()
}
