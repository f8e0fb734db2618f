/*
 * Gson model of the timetable reply, with status, message and errors around an untyped data field.
 * The presenter reshapes data into Period entries, each holding a subject, class, group, year
 * level and a Timing with its from and to times kept as strings.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable

import com.google.gson.annotations.SerializedName
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse

import java.io.Serializable

data class TimeTableResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: Any?
) : Serializable {

    /**
     * The JSON field "class" is a Kotlin keyword, so it is mapped to classes.
     */
    data class Period(
        val subject: IdName?,
        @SerializedName("class")
        val classes: Class?,
        val student_group: IdName?,
        val yearLevel: YearLevelResponse.Data?,
        val timing: Timing?,
        val event_url: String?
    ) : Serializable

    data class Timing(
        val id: Long?,
        val from: String?,
        val to: String?,
        val year_level_id: Long?
    ) : Serializable
}
