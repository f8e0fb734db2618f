package com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface ExtraResourcesView : BaseView {
    fun showNoResult()
    fun showSubjects(response: MutableList<IdName>)
    fun showResult(response: MutableList<ExtraResourcesResponse.Data>, last: Int)
    /** An extra resources request failed; the view lets the next scroll ask for that page again. */
    fun pageFailed()
}
