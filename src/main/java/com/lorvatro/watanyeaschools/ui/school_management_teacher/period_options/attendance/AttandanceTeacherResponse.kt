package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance

import java.io.Serializable

/**
 * Students of a period with their attendance for the requested date and period.
 */
data class AttandanceTeacherResponse(
    val status: Int?,
    val message: String?,
    val data: List<Data>?
) : Serializable {
    /**
     * attendance is replaced when the teacher picks another code.
     */
    data class Data(
        val id: Long?,
        val name: String?,
        var attendance: Attendance?
    ) : Serializable

    data class Attendance(
        val attendanceCode: AttendanceCode?
    ) : Serializable

    data class AttendanceCode(
        val id: Long?,
        val name: String?
    ) : Serializable {
        /**
         * The text shown in drop-down lists.
         */
        override fun toString(): String {
            return name.toString()
        }
    }
}
