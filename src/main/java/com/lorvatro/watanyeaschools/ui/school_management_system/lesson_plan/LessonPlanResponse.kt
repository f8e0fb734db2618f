/*
 * Models a paged lesson plans reply as nested Serializable data classes. The top level carries
 * status, message, errors and a Pagination meta around a list of Data entries, and each Data can
 * hold one Item with quiz and class details.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

/**
 * Every field is nullable, so readers must handle a missing list or meta.
 */
data class LessonPlanResponse(
        val status: Int?,
        val message: String?,
        val errors: Any?,
        val data: List<Data>?,
        val day: Int?,
        val meta: Pagination?,
) : Serializable {
    /**
     * The items field holds a single Item, not a list.
     */
    data class Data(
            val id: Long?,
            val title: String?,
            val from: String?,
            val to: String?,
            val attachments: List<Attachment>?,
            val videos: List<Attachment>?,
            val subject: IdName?,
            val objective: String?,
            val items: Item?,
            val date: String?,
            val note: String?,
            val hyper_link: String?,
    ) : Serializable

    /**
     * Only classes is non-nullable here.
     */
    data class Item(
        val id: Long?,
        val is_quiz_assessment: Int?,
        val quiz_assessment_date: String?,
        val notes: String?,
        val covered_topics: String?,
        val daily_tasks: String?,
        val status: Int?,
        val objective: String?,
        val attachments: List<Attachment>?,
        val classes: List<Class>,
    ): Serializable

}
