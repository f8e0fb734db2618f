package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.DaysResponse
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface AttendanceView : BaseView {
    fun showNoResult()
    fun showSubjects(response: List<IdName>)
    fun showDays(response: List<DaysResponse.Days.Day>)
    fun showResult(response: AttendanceResponse, last: Int)
    fun absenceCountSuccess(response: AbsenceCountResponse.Data)
    /** An attendance request failed; the view lets the next scroll ask for that page again. */
    fun pageFailed()
}
