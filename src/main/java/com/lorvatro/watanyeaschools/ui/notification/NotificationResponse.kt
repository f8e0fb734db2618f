/*
 * Models the notifications reply: status and message fields, a page of notification entries that
 * may carry attachments, and pagination metadata. Every field is nullable, so callers must handle
 * missing values.
 */
package com.lorvatro.watanyeaschools.ui.notification

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.Pagination

data class NotificationResponse(
    val status: Int?,
    val message : String?,
    val errors: Any?,
    val msg: String?,
    val data : List<Data>?,
    val meta: Pagination?
){
    data class Data(
        val id: Long?,
        val type: String?,
        val academic_year_id: Long?,
        val school_id: Long?,
        val stage_id: Long?,
        val notification: String?,
        val date: String?,
        val attachments: List<Attachment>?
    )
}
