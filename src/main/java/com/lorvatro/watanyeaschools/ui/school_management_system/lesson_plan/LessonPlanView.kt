package com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

/**
 * Adds subject and result callbacks to the shared BaseView contract.
 */
interface LessonPlanView : BaseView {
    fun showSubjects(response: List<IdName>)
    fun showResult(response: List<LessonPlanResponse.Data>, last: Int)
    fun showNoResult()
    /** A lesson plans request failed; the view lets the next scroll ask for that page again. */
    fun pageFailed()
}
