package com.lorvatro.watanyeaschools.ui.school_management_system.merit

import com.lorvatro.watanyeaschools.base.BaseView

interface MeritsView : BaseView {
    fun showMeritsCount(response: MeritsCountResponse)
    fun showNoResult()
    /**
     * last is the final page number, 1 when the response has no meta.
     */
    fun showResult(response: List<MeritsResponse.Data>, last: Int)
    /** A merits request failed; the view lets the next scroll ask for that page again. */
    fun pageFailed()
}
