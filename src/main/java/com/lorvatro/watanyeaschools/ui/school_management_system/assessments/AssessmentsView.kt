package com.lorvatro.watanyeaschools.ui.school_management_system.assessments

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface AssessmentsView : BaseView {
    /**
     * last is the final page number, 1 when the server sends no pagination.
     */
    fun showResult(response: List<AssessmentsResponse.Data>, last: Int)
    fun showNoResult()
    fun showSubjects(response: List<IdName>)
    /** An assessments request failed; the view lets the next scroll ask for that page again. */
    fun pageFailed()
}
