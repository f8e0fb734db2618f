/*
 * Checks that the splash screen with no saved session starts the login screen and finishes itself,
 * and that the login screen then shows its sign-in button and user name field.
 */
package com.lorvatro.watanyeaschools.ui.splash

import android.view.View
import com.lorvatro.watanyeaschools.ui.login.LoginActivity
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun launchWithoutSessionEndsOnLogin() {
        val splash = app.launch(SplashActivity::class.java).get()
        val next = app.nextStarted(splash)!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // The login screen is launched with the very intent the splash started, so it sees
        // whatever extras the splash added.
        val login = app.launch(LoginActivity::class.java, next).get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.loginBtn).visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.userNameET).visibility)
    }
}
