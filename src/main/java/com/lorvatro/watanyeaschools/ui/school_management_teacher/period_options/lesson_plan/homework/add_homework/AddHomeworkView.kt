/*
 * Screen callbacks for adding homework: the class, subject and student lists to pick from, showing
 * or hiding add, success, and the failure states.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface AddHomeworkView : BaseView {
    fun showClasses(response: List<IdName>)
    fun showSubjects(response: List<IdName>)
    fun showStudents(response: List<IdName>?)
    fun hideAdd()
    fun showAdd()
    fun addHomeworkSuccess()
    fun showNetworkFailure()
    fun showNoResult()
    fun showError()
}
