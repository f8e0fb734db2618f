package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

import java.io.Serializable

/**
 * The private channel between two users; Pusher "new.chat" and "new.message" events carry the same
 * shape, so from_user and to_user are read as strings.
 */
data class CreateChannelResponse(
    val status: Int?,
    val message: String?,
    val data: Data?
) : Serializable {
    data class Data(
        val channel: Channel?,
        val from_user: String?,
        val to_user: String?,
        val message: String?,
        val type: Int?,
        val file: SendFileResponse.File?,
        val created_at: String?
    ) : Serializable

    data class Channel(
        val id: Long?,
        val name: String?
    ) : Serializable
}
