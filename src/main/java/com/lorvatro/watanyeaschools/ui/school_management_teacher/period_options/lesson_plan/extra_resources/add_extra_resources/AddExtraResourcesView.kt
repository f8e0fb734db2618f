/*
 * Callbacks for the add-extra-resources screen: a save result, the student list to choose from,
 * error, network, empty states, and showing or hiding the add control.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface AddExtraResourcesView : BaseView {
    fun addExtraResourcesSuccess()
    fun showStudents(response: List<IdName>?)
    fun showError()
    fun showNetworkFailure()
    fun showNoResult()
    fun showAdd()
    fun hideAdd()
}
