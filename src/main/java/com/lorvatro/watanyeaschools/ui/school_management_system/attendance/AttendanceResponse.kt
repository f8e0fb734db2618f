/*
 * Wraps a status, a message, one page of period entries and their Pagination meta; every field is
 * nullable, so readers must handle a missing list or attendance.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

/**
 * One day's periods of a student with their attendance; Serializable because a Data goes to
 * AttendanceDetailsActivity in an Intent.
 */
data class AttendanceResponse(
    val status: Int?,
    val message: String?,
    val data: List<Data>?,
    val meta: Pagination?
) : Serializable {
    /**
     * One period with its subject, teacher, room, from and to strings, and attendance, which may
     * be null.
     */
    data class Data(
        val id: Long?,
        val period: IdName?,
        val subject: IdName?,
        val teacher: IdName?,
        val classRome: IdName?,
        val from: String?,
        val to: String?,
        val meeting: String?,
        val attendance: Attendance?
    ) : Serializable

    /**
     * The attendance record for that period; added_note is an Int, not a Boolean.
     */
    data class Attendance(
        val id: Long?,
        val attendanceCode: IdName?,
        val attendanceCodeType: IdName?,
        val added_note: Int?,
        val description: String?,
        val recomdations: String?,
        val actions: String?
    ) : Serializable
}
