/*
 * Models the weekly plan response body, with every field nullable. The presenter reads data as the
 * list of plan entries and meta.last_page as the page count.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

data class WeeklyPlanResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: List<Data>?,
    val day: Int?,
    val meta: Pagination?

) : Serializable {
    data class Data(
        val id: Long?,
        val title: String?,
        val objective: String?,
        val hyper_link: String?,
        val from: String?,
        val to: String?,
        val attachments: List<Attachment>?,
        val subject: IdName?
    ) : Serializable
}
