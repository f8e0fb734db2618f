/*
 * Lets the presenter hand the success message to the screen.
 */
package com.lorvatro.watanyeaschools.ui.forget_password

import com.lorvatro.watanyeaschools.base.BaseView

interface ForgetPasswordView : BaseView {
    fun forgetPasswordSuccess(msg :String)
}
