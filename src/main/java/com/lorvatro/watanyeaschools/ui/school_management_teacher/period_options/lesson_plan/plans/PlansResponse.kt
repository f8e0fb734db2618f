/*
 * Gson model of the lesson-plan list reply: a status/message/errors envelope, a list of plans in
 * data and pagination in meta. Each plan carries its subject, scheduled classes, student groups,
 * attachments and videos. Every field is nullable, so callers must null-check before use, as
 * PlansPresenter does with data.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import com.lorvatro.watanyeaschools.ui.common.models.StudentGroup
import java.io.Serializable

data class PlansResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: List<Data>?,
    val meta: Pagination?
) : Serializable {
    data class Data(
        val id: Long?,
        val title: String?,
        val date: String?,
        val objective: String?,
        val period_id: Long?,
        val note: String?,
        val hyper_link: String?,
        val subject: IdName?,
        val classes: List<Class>?,
        val studentsGroups: List<StudentGroup>?,
        val attachments: List<Attachment>?,
        val videos: List<Attachment>?
    ) : Serializable

    /**
     * One class a plan is scheduled for, with its own lesson date and the lesson period as an
     * id/name pair.
     */
    data class Class(
        val id: Long?,
        val lessonClass: IdName?,
        val date: String?,
        val lesson_date: String?,
        val lesson_period_id: IdName?
    ) : Serializable
}
