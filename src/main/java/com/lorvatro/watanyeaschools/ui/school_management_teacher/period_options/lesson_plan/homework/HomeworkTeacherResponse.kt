/*
 * Gson-mapped reply of the homework list: status, message, one page of items and Pagination meta.
 * Every field is nullable, so a missing JSON key gives null. Serializable lets a single item be
 * put in an Intent for editing.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework

import com.google.gson.annotations.SerializedName
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

data class HomeworkTeacherResponse(
    val status: Int?,
    val message: String?,
    val data: List<Data>?,
    val meta: Pagination?
) : Serializable {
    /**
     * A homework of the teacher, with the embedded attachments, subject, class, studentsGroup and
     * students. send_to.id is 1 all students, 2 several, 3 one.
     */
    data class Data(
        val id: Long?,
        val title: String?,
        val send_to: IdName?,
        val students: List<IdName>?,
        val subject: IdName?,
        @SerializedName("class") val _class: IdName?,
        val studentsGroup: IdName?,
        val publish_date: String?,
        val publish_time: String?,
        val closing_date: String?,
        val closing_time: String?,
        val due_date: String?,
        val due_time: String?,
        val hyper_link: String?,
        val note: String?,
        val correction: Int?,
        val total_degree: String?,
        val attachments: List<Attachment>?
    ) : Serializable
}
