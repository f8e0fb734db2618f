/*
 * Exercises the profile screen and the screens it opens (change e-mail, change password, language)
 * plus sign-out, checking both the session saved in SharedPreferenceHelper and the rows in the
 * test server's store. profileFromHome reaches the profile as a user does and returns the
 * ActivityController, so a test can move it through pause, stop and restart; open clicks a button
 * and launches the screen it started. Account 10 in the store is the row the parent session edits.
 * The language tests call forgetReconfiguredResources before any Arabic screen is made.
 */
package com.lorvatro.watanyeaschools.ui.profile

import android.app.Activity
import android.app.ResourcesManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.login.LoginActivity
import com.lorvatro.watanyeaschools.ui.profile.change_email.ChangeEmailActivity
import com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password.ChangePasswordActivity
import com.lorvatro.watanyeaschools.ui.profile.user_setting.language.LanguageActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.SchoolManagementActivity
import com.lorvatro.watanyeaschools.ui.splash.SplashActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import schoolserver.str

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val app = AppRule()

    /** Opens the profile from the home's logo, as the user does. */
    private fun profileFromHome(): ActivityController<ProfileActivity> {
        val home = app.launch(SchoolManagementActivity::class.java).get()
        home.findViewById<View>(R.id.logoLayout).performClick()
        // Launches the profile with the intent the home started, so it receives the same extras.
        return app.launch(ProfileActivity::class.java, app.awaitStarted(home))
    }

    /** Clicks a button of the profile and opens the screen it starts. */
    private fun <A : Activity> open(profile: ProfileActivity, button: Int, cls: Class<A>): A {
        profile.findViewById<View>(button).performClick()
        // The !! fails the test when the click started nothing.
        val next = app.nextStarted(profile)!!
        assertEquals(cls.name, next.component!!.className)
        return app.launch(cls, next).get()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun visibility(a: Activity, id: Int) = a.findViewById<View>(id).visibility

    /**
     * The !! makes a missing row fail the test at once.
     */
    private fun serverAccount(id: Long) = app.server.store.find("accounts", id)!!

    /**
     * MyApplication wraps its context in the language saved when the app is made (Arabic in a JVM's
     * first test, before AppRule saves English); Robolectric then re-configures those resources to
     * its own locale in place, and Arabic screens made later would share them. A device keeps them
     * Arabic; drop them so that they are made anew.
     */
    private fun forgetReconfiguredResources() {
        // getDeclaredField throws NoSuchFieldException if the hidden field is absent from the
        // Android SDK Robolectric runs, so the test fails here rather than on a wrong string
        // later.
        val impls = ResourcesManager::class.java.getDeclaredField("mResourceImpls").apply { isAccessible = true }
        (impls.get(ResourcesManager.getInstance()) as MutableMap<*, *>).clear()
    }

    /**
     * Each pair is a view id and the text set into that EditText, applied in order.
     */
    private fun fill(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { a.findViewById<EditText>(it.first).setText(it.second) }

    @Test
    fun profileShowsTheStoredParent() {
        app.signInParent()
        val profile = profileFromHome().get()
        assertEquals("Profile", text(profile, R.id.headerTV))
        assertEquals("Sara Haddad", text(profile, R.id.nameTV))
        assertEquals("Sara Haddad", text(profile, R.id.name2TV))
        assertEquals("parent1", text(profile, R.id.codeTV))
        assertEquals("sara.haddad@mail.example", text(profile, R.id.emailTV))
        assertEquals("0501000001", text(profile, R.id.phoneTV))
        // The e-mail arrow shows for a parent, marking the row as editable.
        assertEquals(View.VISIBLE, visibility(profile, R.id.arrow_email))
    }

    @Test
    fun emptyRowsAreHiddenAndOnlyParentsMayEditTheEmail() {
        app.signInStudent()
        // copy builds a new user with mobile null; saving it must hide the phone row.
        SharedPreferenceHelper.getUserData()!!.let { SharedPreferenceHelper.saveUserData(it.copy(user = it.user!!.copy(mobile = null))) }
        val student = app.launch(ProfileActivity::class.java).get()
        assertEquals("Lina Haddad", text(student, R.id.nameTV))
        assertEquals(View.GONE, visibility(student, R.id.phoneLayout))
        assertEquals(View.GONE, visibility(student, R.id.arrow_email))
        student.findViewById<View>(R.id.layout_email).performClick()
        // A student's e-mail row starts nothing when tapped.
        assertNull(app.nextStarted(student))

        app.signInParent()
        // Blanking the e-mail hides that row while the filled phone row stays visible.
        SharedPreferenceHelper.saveUserData(SharedPreferenceHelper.getUserData()!!.apply { user!!.email = "" })
        val parent = app.launch(ProfileActivity::class.java).get()
        assertEquals(View.GONE, visibility(parent, R.id.emailLayout))
        assertEquals(View.VISIBLE, visibility(parent, R.id.phoneLayout))
    }

    @Test
    fun logoutSignsOutOnTheServerAndReturnsToLogin() {
        app.signInParent()
        val token = SharedPreferenceHelper.getUserData()!!.access_token!!
        val profile = profileFromHome().get()
        profile.findViewById<View>(R.id.logoutBtn).performClick()
        assertEquals("Do you want to sign out?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.msg2TV).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agreeBtn).performClick()
        // The confirmation dialog's agree button sends the sign-out; the next screen is awaited
        // because the reply comes asynchronously.
        val next = app.awaitStarted(profile)
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the signed-in
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        // A null owner shows the token was revoked on the server, not only forgotten on the
        // device.
        assertNull(app.server.store.tokenOwner(token))
        assertEquals("", SharedPreferenceHelper.getSavedValue("USER_LOGGED"))
        assertEquals("", SharedPreferenceHelper.getSavedValue("LOGGED_PASSWORD"))
        assertNull(SharedPreferenceHelper.getUserData())
        assertNull(SharedPreferenceHelper.getTeacherData())
        val splash = app.launch(SplashActivity::class.java, next).get()
        // With the session gone, the splash sends the user to LoginActivity.
        assertEquals(LoginActivity::class.java.name, app.nextStarted(splash)!!.component!!.className)
    }

    @Test
    fun refusedLogoutShowsTheServersMessageAndKeepsTheSession() {
        app.signInParent()
        // A wrong client secret makes the server refuse the sign-out request.
        SharedPreferenceHelper.saveValue("CLIENT_SECRET", "stale-secret")
        val profile = app.launch(ProfileActivity::class.java).get()
        profile.findViewById<View>(R.id.logoutBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agreeBtn).performClick()
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals("Client authentication failed", app.dialogMessage())
        // After the refusal the session is still saved and no screen is started.
        assertEquals("true", SharedPreferenceHelper.getSavedValue("USER_LOGGED"))
        assertNull(app.nextStarted(profile))
    }

    @Test
    fun parentChangesTheirEmail() {
        app.signInParent()
        val profileController = profileFromHome()
        val profile = profileController.get()
        profile.findViewById<View>(R.id.layout_email).performClick()
        val next = app.nextStarted(profile)!!
        assertEquals(ChangeEmailActivity::class.java.name, next.component!!.className)
        // The profile is paused and stopped as it would be behind the new screen, so resuming it
        // below tests that it shows fresh data when it returns.
        profileController.pause().stop()
        val screen = app.launch(ChangeEmailActivity::class.java, next).get()
        assertEquals("sara.haddad@mail.example", text(screen, R.id.et_email))
        fill(screen, R.id.et_email to "sara.new@mail.example")
        screen.findViewById<View>(R.id.bt_save).performClick()
        // Waits on the saved user data, which takes the new address after the server reply.
        app.waitUntil("stored e-mail") { SharedPreferenceHelper.getUserData()!!.user!!.email == "sara.new@mail.example" }
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        assertEquals("sara.new@mail.example", serverAccount(10).str("email"))
        // Brings the same profile instance back to the front; it must show the new address without
        // being recreated.
        profileController.restart().resume()
        assertEquals("sara.new@mail.example", text(profile, R.id.emailTV))
    }

    @Test
    fun wrongOrTakenEmailIsRefused() {
        app.signInParent()
        val screen = app.launch(ChangeEmailActivity::class.java).get()
        fill(screen, R.id.et_email to "sara.new@mail")
        screen.findViewById<View>(R.id.bt_save).performClick()
        // No wait is needed: the format check runs on the device and shows its dialog
        // synchronously.
        assertEquals("Wrong e-mail format", app.dialogMessage())
        // The save button stays visible, so the user can correct the address and retry.
        assertEquals(View.VISIBLE, visibility(screen, R.id.bt_save))

        ShadowDialog.getLatestDialog().dismiss()
        // A well-formed address that another account already holds, so this time the server
        // refuses it.
        fill(screen, R.id.et_email to "hadi.mansour@mail.example")
        screen.findViewById<View>(R.id.bt_save).performClick()
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals("The email has already been taken.", app.dialogMessage())
        // Neither the saved session nor the server's row changes after the refusal.
        assertEquals("sara.haddad@mail.example", SharedPreferenceHelper.getUserData()!!.user!!.email)
        assertEquals("sara.haddad@mail.example", serverAccount(10).str("email"))
    }

    @Test
    fun changedPasswordIsUsedForTheNextSilentSignIn() {
        app.signInParent()
        val screen = open(profileFromHome().get(), R.id.changePassBtn, ChangePasswordActivity::class.java)
        assertEquals("Change password", text(screen, R.id.headerTV))
        fill(screen, R.id.currentPassET to "parent-pass", R.id.newPassET to "new-pass-1", R.id.confirmPassET to "new-pass-1")
        screen.findViewById<View>(R.id.sendBtn).performClick()
        app.waitUntil("reply") { screen.isFinishing }
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast())
        // The saved password is updated too, so the splash's silent sign-in below uses the new one
        // and still reaches the home.
        assertEquals("new-pass-1", SharedPreferenceHelper.getSavedValue("LOGGED_PASSWORD"))
        assertEquals("new-pass-1", serverAccount(10).str("password"))
        val home = app.awaitStarted(app.launch(SplashActivity::class.java).get())
        // Reaching the home proves the server accepted the new saved password.
        assertEquals(SchoolManagementActivity::class.java.name, home.component!!.className)
    }

    @Test
    fun passwordFormErrorsAndAWrongOldPassword() {
        app.signInParent()
        val screen = app.launch(ChangePasswordActivity::class.java).get()
        val error = { id: Int -> screen.findViewById<EditText>(id).error?.toString() }
        // Only the confirmation is filled, so both empty fields get the required error and the
        // confirmation gets the mismatch error.
        fill(screen, R.id.confirmPassET to "x")
        screen.findViewById<View>(R.id.sendBtn).performClick()
        assertEquals("This field is required", error(R.id.currentPassET))
        assertEquals("This field is required", error(R.id.newPassET))
        assertEquals("The passwords do not match", error(R.id.confirmPassET))
        // The progress bar stays hidden, so the invalid form started no loading.
        assertEquals(View.GONE, visibility(screen, R.id.progressBar))

        fill(screen, R.id.currentPassET to "guess", R.id.newPassET to "new-pass-1", R.id.confirmPassET to "new-pass-1")
        screen.findViewById<View>(R.id.sendBtn).performClick()
        // The mismatch error is cleared once the new and confirmed passwords agree.
        assertNull(error(R.id.confirmPassET))
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals("The current password is incorrect.", app.dialogMessage())
        // A wrong current password leaves both the saved password and the server's password as
        // they were.
        assertEquals("parent-pass", SharedPreferenceHelper.getSavedValue("LOGGED_PASSWORD"))
        assertEquals("parent-pass", serverAccount(10).str("password"))
        // The screen stays open after the refusal so the user can try again.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun choosingArabicRestartsTheAppRightToLeft() {
        app.signInParent()
        // Called before the profile opens, so the Arabic splash made below gets freshly made
        // resources.
        forgetReconfiguredResources()
        val screen = open(profileFromHome().get(), R.id.changeLanguageBtn, LanguageActivity::class.java)
        assertEquals("Language", text(screen, R.id.headerTV))
        // English is checked as the language in use at the start.
        assertTrue(screen.findViewById<RadioButton>(R.id.enRadio).isChecked)
        screen.findViewById<RadioButton>(R.id.arRadio).performClick()
        screen.findViewById<View>(R.id.saveBtn).performClick()
        assertEquals("ar", SharedPreferenceHelper.getSavedValue("APP_LANG"))
        val next = app.nextStarted(screen)!!
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // Same clearing flags as sign-out, so the whole app starts again in the new language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        val splash = app.launch(SplashActivity::class.java, next).get()
        // The locale, the right-to-left layout direction and an Arabic string resource are all
        // checked on the new splash.
        assertEquals(Locale("ar"), splash.resources.configuration.locales[0])
        assertEquals(View.LAYOUT_DIRECTION_RTL, splash.window.decorView.layoutDirection)
        assertEquals("الإشعارات", splash.getString(R.string.notifications))
    }

    @Test
    fun languageScreenShowsTheLanguageInUseAndKeepsItWithoutRestart() {
        // An empty APP_LANG makes the screen treat Arabic as the language in use, as the header
        // and the checked radio show.
        SharedPreferenceHelper.saveValue("APP_LANG", "")
        forgetReconfiguredResources()
        val screen = app.launch(LanguageActivity::class.java).get()
        assertEquals("اللغة", text(screen, R.id.headerTV))
        assertTrue(screen.findViewById<RadioButton>(R.id.arRadio).isChecked)
        screen.findViewById<View>(R.id.saveBtn).performClick()
        // Saving the language already in use starts no restart.
        assertNull(app.nextStarted(screen))
    }
}
