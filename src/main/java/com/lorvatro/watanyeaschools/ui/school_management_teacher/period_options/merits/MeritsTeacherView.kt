package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits

import com.lorvatro.watanyeaschools.base.BaseView

interface MeritsTeacherView : BaseView {
    fun showNetworkFailure()
    fun showError()
    fun showNoResult()
    /**
     * last is the final page number, 1 when the server sends no meta.
     */
    fun showMerits(response: MutableList<MeritsTeacherResponse.Data>, last: Int)
    /**
     * position is the one passed to deleteMerits.
     */
    fun deleteMeritSuccess(position: Int)
}
