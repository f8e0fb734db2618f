package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements

import com.lorvatro.watanyeaschools.base.BaseView

interface SchoolAnnouncementsView : BaseView {
    /**
     * last is the final page number; 1 when no pagination arrives.
     */
    fun showResult(response: List<SchoolAnnouncementsResponse.Data>, last: Int)

    fun showNoResult()
    /** An announcements request failed; the view lets the next scroll ask for that page again. */
    fun pageFailed()

}
