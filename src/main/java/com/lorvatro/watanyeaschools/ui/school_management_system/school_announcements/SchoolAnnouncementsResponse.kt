/*
 * Shape of one announcements page response. Every field is nullable, so the presenter checks data
 * before using it and falls back when meta is absent.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import java.io.Serializable

data class SchoolAnnouncementsResponse(
        val status: Int?,
        val message: String?,
        val errors: Any?,
        val data: List<Data>?,
        val day: Int?,
        val meta: Pagination?
) : Serializable {
    /**
     * One announcement: its text, the related student and any attachments.
     */
    data class Data(
            val id: Long?,
            val content: String?,
            val student: UserResponse.Student?,
            val attachments: List<Attachment>?
    ): Serializable
}
