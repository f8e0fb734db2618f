/*
 * Reply to a chat file upload, carrying status, messages and errors alongside the stored file and
 * an attachment.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import java.io.Serializable

data class SendFileResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val msg: String?,
    val file: File?,
    val attachment: Attachment?,
) : Serializable {
    /**
     * SendMessageRequest reuses this type to send an uploaded file in a message.
     */
    data class File(
        val id: Long?,
        val name: String?,
        val mime: String?,
        val width: Int?,
        val height: Int?,
        val url: String?,
        val filename: String?,
    ) : Serializable
}
