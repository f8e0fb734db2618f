/*
 * Reply to sending a chat message: status, messages and errors, with data typed as
 * MessagesHistoryResponse.Data.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

data class SendMessageResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val msg: String?,
    val data: MessagesHistoryResponse.Data?,
)
