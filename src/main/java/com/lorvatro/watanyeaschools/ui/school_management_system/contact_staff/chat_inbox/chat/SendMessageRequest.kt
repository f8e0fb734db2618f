/*
 * Outgoing chat message between users on a channel, optionally carrying an uploaded file.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

data class SendMessageRequest(
    val from_user: Long?,
    val to_user: Long?,
    val channel_id: Long?,
    val message: String?,
    val type: Int?,
    val file: SendFileResponse.File?
)
