/*
 * Drives the sign-in, silent re-sign-in and forgot-password screens under Robolectric against the
 * test server reached through AppRule, checking which screen each path starts and what ends up in
 * SharedPreferenceHelper. Most tests go through loginScreen, which waits for client registration,
 * and then submit, which fills the fields and taps the button. homeName and assertTeacherHome then
 * launch the started screen from its intent and read what it shows. Saved-session tests call
 * AppRule's sign-in helpers first and start from SplashActivity instead of the login screen.
 */
package com.lorvatro.watanyeaschools.ui.login

import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.forget_password.ForgetPasswordActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.SchoolManagementActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val app = AppRule()

    /**
     * Waits for CLIENT_ID to be saved before returning, because a login tap made before client
     * registration only shows a toast and asks for registration again, as the refused-registration
     * test shows; without the wait a submit could race that request.
     */
    private fun loginScreen(): LoginActivity {
        val login = app.launch(LoginActivity::class.java).get()
        app.waitUntil("client registration") { SharedPreferenceHelper.getSavedValue("CLIENT_ID").isNotEmpty() }
        return login
    }

    private fun submit(login: LoginActivity, user: String, password: String, teacher: Boolean = false) {
        // With teacher set, this calls the user-type field's item-click listener for position 1
        // directly instead of opening its dropdown; otherwise the field keeps whatever selection
        // the screen starts with.
        if (teacher) login.findViewById<AutoCompleteTextView>(R.id.userTypeATV).let { it.onItemClickListener.onItemClick(null, it, 1, 1) }
        login.findViewById<EditText>(R.id.userNameET).setText(user)
        login.findViewById<EditText>(R.id.passET).setText(password)
        login.findViewById<TextView>(R.id.loginBtn).performClick()
    }

    private fun homeName(intent: Intent): String {
        // Fails unless the started intent targets the school home, then launches that screen with
        // the same intent and returns the user name it shows.
        assertEquals(SchoolManagementActivity::class.java.name, intent.component!!.className)
        return app.launch(SchoolManagementActivity::class.java, intent).get().findViewById<TextView>(R.id.userNameTV).text.toString()
    }

    private fun assertTeacherHome(intent: Intent) {
        // The teacher path must land on PeriodOptionsActivity with type teacherHome; the title
        // check proves that extra makes the screen show the teacher home title.
        assertEquals(PeriodOptionsActivity::class.java.name, intent.component!!.className)
        assertEquals("teacherHome", intent.getStringExtra("type"))
        val home = app.launch(PeriodOptionsActivity::class.java, intent).get()
        assertEquals(home.getString(R.string.teacher_home), home.findViewById<TextView>(R.id.titleTV).text.toString())
    }

    @Test
    fun parentSignsInToTheHomeWithTheirNameAndThePasswordIsNotLogged() {
        // Captures every message of the JVM-wide OkHttpClient logger so the logged text can be
        // searched for the password afterwards; StringBuffer is synchronized, so appends from
        // another thread are kept whole.
        val httpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val logged = StringBuffer()
        val handler = object : Handler() {
            override fun publish(r: LogRecord) { logged.append(r.message) }
            override fun flush() {}
            override fun close() {}
        }
        httpLog.addHandler(handler)
        val login = loginScreen()
        submit(login, "parent1", "parent-pass")
        assertEquals("Sara Haddad", homeName(app.awaitStarted(login)))
        assertEquals("parent1", SharedPreferenceHelper.getSavedValue("LOGGED_CODE"))
        // The handler is removed before the check so requests from later tests do not keep
        // appending to it.
        httpLog.removeHandler(handler)
        assertFalse("parent-pass" in logged)
    }

    @Test
    fun studentSignsInUnderTheStudentsName() {
        val login = loginScreen()
        submit(login, "S-102", "student-pass")
        assertEquals("Lina Haddad", homeName(app.awaitStarted(login)))
    }

    @Test
    fun teacherSignsInToTheTeacherHome() {
        val login = loginScreen()
        submit(login, "t.nasser", "teacher-pass", teacher = true)
        assertTeacherHome(app.awaitStarted(login))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = loginScreen()
        submit(login, "parent1", "nope")
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals("The user credentials were incorrect.", app.dialogMessage())
        // USER_LOGGED stays empty, so a refused sign-in saves no session.
        assertEquals("", SharedPreferenceHelper.getSavedValue("USER_LOGGED"))
    }

    @Test
    fun aRefusedClientRegistrationIsAskedAgainWhenTheUserTapsNotInALoop() {
        val asked = AtomicInteger()
        // Port 0 lets the OS choose a free port; every request is counted and answered 503 with no
        // body (length -1), so client registration is always refused.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> asked.incrementAndGet(); ex.sendResponseHeaders(503, -1); ex.close() }
            start()
        }
        // Set before the screen is launched, so the registration request it makes goes to this
        // local server.
        System.setProperty("sms.api.url", "http://127.0.0.1:${down.address.port}/api/v1/")
        try {
            val login = app.launch(LoginActivity::class.java).get()
            app.waitUntil("refusal") { asked.get() > 0 }
            // waitUntil serves here as a 600 ms pause; the count must still be 1 afterwards, so
            // the refusal is not retried on its own.
            val end = System.currentTimeMillis() + 600
            app.waitUntil("a while") { System.currentTimeMillis() > end }
            assertEquals(1, asked.get())
            // Tapping login with no client data shows the toast and triggers one new registration
            // request, taking the count from 1 to 2.
            login.findViewById<TextView>(R.id.loginBtn).performClick()
            assertEquals(login.getString(R.string.client_data_not_available_mag), ShadowToast.getTextOfLatestToast())
            app.waitUntil("second ask") { asked.get() == 2 }
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            down.stop(0)
        }
    }

    @Test
    fun emptyFieldsShowTheirErrors() {
        val login = loginScreen()
        submit(login, "", "")
        assertEquals(login.getString(R.string.empty_field), login.findViewById<EditText>(R.id.userNameET).error)
        assertEquals(login.getString(R.string.empty_field), login.findViewById<EditText>(R.id.passET).error)
        // Validation errors are shown on both fields and no next screen is started.
        assertNull(app.nextStarted(login))
    }

    @Test
    fun savedSessionSignsInAgainSilently() {
        // signInParent saves a session first, so the splash reaches the home without the login
        // screen.
        app.signInParent()
        val splash = app.launch(SplashActivity::class.java).get()
        assertEquals("Sara Haddad", homeName(app.awaitStarted(splash)))
    }

    @Test
    fun savedTeacherSessionLandsOnTheTeacherHome() {
        app.signInTeacher()
        assertTeacherHome(app.awaitStarted(app.launch(SplashActivity::class.java).get()))
    }

    @Test
    fun refusedSilentSignInClearsTheSession() {
        app.signInTeacher()
        // Only the saved password changes, so the splash's silent sign-in is refused; the test
        // expects LoginActivity next and USER_LOGGED cleared, not a stale session kept.
        SharedPreferenceHelper.saveValue("LOGGED_PASSWORD", "changed-elsewhere")
        val next = app.awaitStarted(app.launch(SplashActivity::class.java).get())
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("", SharedPreferenceHelper.getSavedValue("USER_LOGGED"))
    }

    @Test
    fun microsoftSignInGoesThroughTheProviderLogin() {
        // The provider sign-in in this test uses the account id given by this property.
        System.setProperty("firebase.microsoft.id", "ms-sara-0001")
        val login = loginScreen()
        login.findViewById<TextView>(R.id.microsoftLoginBtn).performClick()
        assertEquals("Sara Haddad", homeName(app.awaitStarted(login)))
        assertEquals("ms_graph", SharedPreferenceHelper.getSavedValue("LOGGED_PROVIDER"))
        // the next launch signs in again with the provider
        SharedPreferenceHelper.saveValue("LOGGED_CODE", "")
        assertEquals("Sara Haddad", homeName(app.awaitStarted(app.launch(SplashActivity::class.java).get())))
    }

    @Test
    fun microsoftSignInWithoutAnAccountShowsTheError() {
        val login = loginScreen()
        login.findViewById<TextView>(R.id.microsoftLoginBtn).performClick()
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals(login.getString(R.string.error_msg), app.dialogMessage())
        // The login button is enabled again after the failure, so the user can retry.
        assertTrue(login.findViewById<TextView>(R.id.loginBtn).isEnabled)
    }

    @Test
    fun forgotPasswordShowsTheServersMessage() {
        val screen = app.launch(ForgetPasswordActivity::class.java).get()
        // Selects position 0 of the user-type list through its listener; the unknown-phone test
        // below selects position 2.
        screen.findViewById<AutoCompleteTextView>(R.id.userTypeATV).let { it.onItemClickListener.onItemClick(null, it, 0, 0) }
        screen.findViewById<EditText>(R.id.phoneET).setText("0501000001")
        screen.findViewById<TextView>(R.id.confirmBtn).performClick()
        // On success the screen finishes, and the toast carries the server's message.
        app.waitUntil("reply") { screen.isFinishing }
        assertEquals("A reset code was sent to 0501000001.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgotPasswordForAnUnknownPhoneShowsTheServersError() {
        val screen = app.launch(ForgetPasswordActivity::class.java).get()
        screen.findViewById<AutoCompleteTextView>(R.id.userTypeATV).let { it.onItemClickListener.onItemClick(null, it, 2, 2) }
        screen.findViewById<EditText>(R.id.phoneET).setText("0501000001")
        screen.findViewById<TextView>(R.id.confirmBtn).performClick()
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals("No account has this phone number.", app.dialogMessage())
    }
}
