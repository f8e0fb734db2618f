package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

/**
 * One page of a channel's messages, newest first.
 */
data class MessagesHistoryResponse(
    val status: Int?,
    val message: String?,
    val data: List<Data>?,
    val meta: Pagination?
) : Serializable {
    /**
     * A data class, so equal messages collapse under distinct(). type 1 is text, 2 a file.
     */
    data class Data(
        val id: Long?,
        val message: String?,
        val type: Int?,
        val from_user: Long?,
        val to_user: Long?,
        val file: SendFileResponse.File?,
        val deleted_at: String?,
        val updated_at: String?,
        val channel_id: Long?,
        val created_at: String?
    ) : Serializable
}
