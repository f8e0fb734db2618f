/*
 * Contract through which the presenter reads and fills the email field, shows errors and toggles
 * saving.
 */
package com.lorvatro.watanyeaschools.ui.profile.change_email

import com.lorvatro.watanyeaschools.base.BaseView

interface ChangeEmailView : BaseView {

    fun showSave()

    fun hideSave()

    fun showError(errorMessage: String)

    fun getEmail(): String

    fun setEmail(email: String)

}
