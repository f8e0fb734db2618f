/*
 * Callbacks the chat screen implements. ChatPresenter calls the first four on the main thread with
 * a created channel, a page of history with its last page number, a sent message, or an uploaded
 * file.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

import com.lorvatro.watanyeaschools.base.BaseView

interface ChatView : BaseView {
    fun channelCreated(channel: CreateChannelResponse.Channel?)
    fun chatMessageHistory(
        data: List<MessagesHistoryResponse.Data>, lastPage: Int
    )

    fun sendMessageSuccess(data: MessagesHistoryResponse.Data)
    fun fileUploadSuccess(data: SendFileResponse.File)
    fun showError()
    fun showNetworkFailure()
    fun showNoResult()
}
