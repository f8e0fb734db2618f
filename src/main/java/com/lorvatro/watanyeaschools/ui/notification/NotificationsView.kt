/*
 * Callbacks the notifications presenter uses to deliver a results page or an empty state.
 */
package com.lorvatro.watanyeaschools.ui.notification

import com.lorvatro.watanyeaschools.base.BaseView

interface NotificationsView : BaseView {
    fun notificationsSuccess(data: List<NotificationResponse.Data>, pageCount: Int)
    fun showNoResult()
}
