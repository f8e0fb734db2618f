/*
 * Callbacks a teacher homework screen implements: homework entries with an Int named last, subject
 * and class lists, error, network, empty states, and deletion success by position.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface HomeWorkTeacherView : BaseView {
    fun showHomework(response: List<HomeworkTeacherResponse.Data?>?, last: Int)
    fun showError()
    fun showNetworkFailure()
    fun showSubjects(response: List<IdName?>?)
    fun showClasses(response: List<IdName?>?)
    fun showNoResult()
    fun deleteHomeworkSuccess(position: Int)
}
