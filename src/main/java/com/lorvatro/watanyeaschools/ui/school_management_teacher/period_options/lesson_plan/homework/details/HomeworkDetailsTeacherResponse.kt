/*
 * Gson model of the teacher homework-details reply: the homework fields and its list of student
 * submissions, all nullable.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details

import com.google.gson.annotations.SerializedName
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import java.io.Serializable

/**
 * Only data is read; the presenter shows no-result when it is null.
 */
data class HomeworkDetailsTeacherResponse(
    val status: Int?,
    val message: String?,
    val data: Data?
) : Serializable {
    /**
     * The JSON key "class" maps to _class because class is a Kotlin keyword; the activity treats a
     * null students_homework as an empty list.
     */
    data class Data(
        val id: Long?,
        val title: String?,
        val subject: IdName?,
        @SerializedName("class") val _class: IdName?,
        val publish_date: String?,
        val publish_time: String?,
        val due_date: String?,
        val due_time: String?,
        val hyper_link: String?,
        val note: String?,
        /** 1: corrected with a degree out of total_degree; otherwise with a grade. */
        val correction: Int?,
        val total_degree: String?,
        val attachments: List<Attachment>?,
        val students_homework: List<StudentHomework>?
    ) : Serializable

    /**
     * One student's submission; id is the one homework-correction/{Id} corrects.
     */
    data class StudentHomework(
        val id: Long?,
        val has_evaluate: Boolean?,
        val degree: String?,
        val grade: String?,
        val grade_name: String?,
        val teacher_note: String?,
        val student: UserResponse.Student?,
        val attachment: Attachment?
    ) : Serializable
}
