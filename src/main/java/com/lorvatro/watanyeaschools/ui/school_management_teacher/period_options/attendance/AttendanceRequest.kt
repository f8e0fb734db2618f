/*
 * Holds the attendance save body; @SerializedName writes classId under the key "class", and the
 * nested Data, Attendance and AttendanceCode follow the same shape as AttandanceTeacherResponse.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance

import com.google.gson.annotations.SerializedName

/**
 * Body of POST teacher/attendance: the codes of every student of one period.
 */
data class AttendanceRequest(
    val subject: Long?,
    @SerializedName("class")
    val classId: Long?,
    val studentsGroup: Long?,
    val date: String?,
    val period: Int?,
    val type: Int?,
    val data: List<Data>?
) {
    /**
     * A student id with the chosen code; a null attendance carries no code.
     */
    data class Data(
        val id: Long?,
        val attendance: Attendance?
    )

    data class Attendance(
        val attendanceCode: AttendanceCode?
    )

    data class AttendanceCode(
        val id: Long?,
        val name: String?
    )
}
