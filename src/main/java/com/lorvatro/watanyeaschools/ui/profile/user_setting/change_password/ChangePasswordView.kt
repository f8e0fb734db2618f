/*
 * Screen callback for a password change the server accepted, carrying the message to show.
 */
package com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password

import com.lorvatro.watanyeaschools.base.BaseView

interface ChangePasswordView:BaseView {
    fun changePasswordSuccess(msg: String)
}
