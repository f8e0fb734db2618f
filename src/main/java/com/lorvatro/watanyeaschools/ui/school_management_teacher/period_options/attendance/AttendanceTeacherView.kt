/*
 * Callbacks the attendance presenter uses to drive the screen: loaded records, edit confirmation
 * and three error states.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance

import com.lorvatro.watanyeaschools.base.BaseView

interface AttendanceTeacherView : BaseView {

    fun showNoResult()
    fun showNetworkFailure()
    fun showError()
    fun showAttendance(response: List<AttandanceTeacherResponse.Data>)
    fun editAttendanceSuccess()
}
