/*
 * Callbacks that tell the login screen about client-data, sign-in and error results, and ask it to
 * re-enable its buttons.
 */
package com.lorvatro.watanyeaschools.ui.login

import com.lorvatro.watanyeaschools.base.BaseView

interface LoginView : BaseView {
    fun loginSuccess()
    fun showError()
    fun loginFailed()
    fun clientDataFailed()
    fun clientDataSuccess()
    fun enableLoginButtons()
    fun socialLoginSuccess()
}
