/*
 * Callbacks the presenter drives for loaded lists, a saved merit and three failure states;
 * progress and context come from BaseView.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Reason

interface AddMeritView: BaseView {
    fun showColoredGroups(data: List<IdName>?)
    fun showStudents(data: List<IdName>?)
    fun showMeritsReasons(data: List<Reason>)
    fun addMeritSuccess()
    fun showNoResult()

    fun showError()

    fun showNetworkFailure()
}
