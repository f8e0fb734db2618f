package com.lorvatro.watanyeaschools

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import org.junit.rules.ExternalResource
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
     * Robolectric runs no provider, so each test does what it does, in a fresh app.
     */
    private fun initWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
    }

    override fun after() {
        server.stop()
    }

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
}
