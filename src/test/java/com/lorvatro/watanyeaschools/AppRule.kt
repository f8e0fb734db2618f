package com.lorvatro.watanyeaschools

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvatro.watanyeaschools.ui.common.models.TeacherResponse
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import schoolserver.SchoolServer

/**
 * Starts the school server stand-in on a free loopback port for each test, points the app's
 * settings at it, and gives the app fresh preferences.
 */
class AppRule : ExternalResource() {
    lateinit var server: SchoolServer

    override fun before() {
        server = SchoolServer.start()
        System.setProperty("sms.api.url", server.baseUrl)
        System.setProperty("sms.broadcasting.auth.url", server.authUrl)
        System.setProperty("sms.pusher.host", "127.0.0.1")
        System.setProperty("sms.pusher.port", server.pusher.port.toString())
        System.setProperty("sms.pusher.tls", "false")
        SharedPreferenceHelper::class.java.getDeclaredField("mSharedPref").apply { isAccessible = true }.set(null, null)
        SharedPreferenceHelper.init(RuntimeEnvironment.getApplication())
        SharedPreferenceHelper.saveValue("APP_LANG", "en")
        // A device always has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        initWorkManager()
    }

    /**
     * On a device androidx.startup's provider (declared in the manifest) initialises WorkManager;
     * Robolectric runs no provider, so each test does what it does, in a fresh app (with constraint
     * trackers that watch this app's network, not the first test's).
     */
    private fun initWorkManager() {
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
    }

    override fun after() {
        server.stop()
        // the next test's app is made while these preferences are still in place
        SharedPreferenceHelper.saveValue("APP_LANG", "en")
        System.clearProperty("firebase.microsoft.id")
    }

    /** Signs in as the school's client would, through the server, and saves the session the way the login screen does. */
    fun signIn(username: String, password: String, teacher: Boolean = false) {
        val client = post("clients", "device_id" to "test-device")["data"].asJsonObject
        val clientId = client["id"].asString
        val secret = client["secret"].asString
        val reply = post(if (teacher) "teacher/login" else "login", "username" to username, "password" to password,
            "client_id" to clientId, "client_secret" to secret)
        SharedPreferenceHelper.saveValue("CLIENT_ID", clientId)
        SharedPreferenceHelper.saveValue("CLIENT_SECRET", secret)
        SharedPreferenceHelper.saveValue("USER_TYPE_LOGGED", if (teacher) "USER_TYPE_TEACHER" else "USER_TYPE_PARENT_STUDENT")
        SharedPreferenceHelper.saveValue("LOGGED_CODE", username)
        SharedPreferenceHelper.saveValue("LOGGED_PASSWORD", password)
        if (teacher) SharedPreferenceHelper.saveTeacherData(Gson().fromJson(reply, TeacherResponse::class.java).data!!)
        else SharedPreferenceHelper.saveUserData(Gson().fromJson(reply, UserResponse::class.java).data!!.also { d ->
            d.user!!.name = if (d.user!!.type == 1) d.user!!.parent?.name else d.students!![0].name
        })
    }

    fun signInParent() = signIn("parent1", "parent-pass")
    fun signInStudent() = signIn("S-102", "student-pass")
    fun signInTeacher() = signIn("t.nasser", "teacher-pass", teacher = true)

    /** A form POST to the server stand-in, for test set-up. */
    fun post(path: String, vararg fields: Pair<String, String>): JsonObject {
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { out -> out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return JsonParser().parse((if (c.responseCode < 400) c.inputStream else c.errorStream).reader().readText()).asJsonObject
    }

    /** The text of the message dialog (Dialogs.showMsgDialog / showErrorDialog) shown last. */
    fun dialogMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.msgTV)?.text?.toString()?.trim()

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup()

    /** The activity that the given one started last, as Robolectric recorded it. */
    fun nextStarted(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /** Waits until the activity starts another one, and returns its intent. */
    fun awaitStarted(from: Activity, what: String = "next screen", timeoutMs: Long = 15000): Intent {
        waitUntil(what, timeoutMs) { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }
}
