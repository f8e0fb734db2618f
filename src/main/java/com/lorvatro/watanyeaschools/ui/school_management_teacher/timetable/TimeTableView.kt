/*
 * View callbacks for the timetable presenter: the day and period map, a period's groups with its
 * position, and three failure states.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

import java.text.ParseException

interface TimeTableView : BaseView {

    /**
     * Implementations may throw ParseException, which the presenter does not catch.
     */
    @Throws(ParseException::class)
    fun showTimeTables(response: Map<String, Map<String,List<TimeTableResponse.Period>>>)

    fun showError()

    fun showNetworkFailure()

    fun showNoResult()

    /**
     * periodPosition echoes the value that was passed to getTeacherGroups.
     */
    fun showGroups(response: List<IdName?>, periodPosition: Int)

}
