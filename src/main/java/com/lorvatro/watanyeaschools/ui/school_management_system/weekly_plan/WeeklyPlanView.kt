/*
 * The presenter calls this with plan entries and the last page number, with the empty state, or
 * with subjects.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface WeeklyPlanView : BaseView {
    fun showResult(response: List<WeeklyPlanResponse.Data>, last: Int)
    fun showNoResult()
    fun showSubjects(response: List<IdName>)
}
