/*
 * Holds one page of a teacher's assessments with pagination in meta; inside each item
 * @SerializedName reads the JSON key "class" into _class, and subject, type and class are id and
 * name pairs.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments

import com.google.gson.annotations.SerializedName
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

data class AssessmentsTeacherResponse(
    val status: Int?,
    val message: String?,
    val data: List<Data>?,
    val meta: Pagination?
) : Serializable {
    /**
     * type is 1 assessment, 2 quiz, 3 exam; date comes as "dd MMMM yyyy".
     */
    data class Data(
        val id: Long?,
        val title: String?,
        val date: String?,
        val period_id: Long?,
        val subject: IdName?,
        val type: IdName?,
        @SerializedName("class") val _class: IdName?
    ) : Serializable
}
