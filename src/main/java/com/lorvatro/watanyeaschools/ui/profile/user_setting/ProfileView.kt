/*
 * Screen callbacks for the profile presenter; logoutSuccess follows only a fully successful
 * logout.
 */
package com.lorvatro.watanyeaschools.ui.profile.user_setting

import com.lorvatro.watanyeaschools.base.BaseView

interface ProfileView:BaseView {
    fun logoutSuccess()
}
