/*
 * Tests the background token refresh. The splash screen must enqueue one periodic unique work for
 * it. A run, either through WorkManager or through runWorker, must replace the saved access tokens
 * of password and provider sessions with new ones from the test server. A run with no session must
 * register no client. runWorker calls doWork on a background thread, while the WorkManager run
 * first needs onValidatedWifi. ownerOf then reads from the server's store which account each new
 * token was issued for.
 */
package com.lorvatro.watanyeaschools.workers

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.splash.SplashActivity
import com.lorvatro.watanyeaschools.utils.startTokenWorker
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * work-testing is not served for work-runtime 2.7.1, so these use 2.7.1 itself: the WorkManager that
 * AppRule initialises, and a TokenWorker built with 2.7.1's own WorkerParameters whose doWork runs on
 * a background thread, as WorkManager runs it.
 */
@RunWith(RobolectricTestRunner::class)
class TokenWorkerTest {
    @get:Rule
    val app = AppRule()

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The unique work name looked up is TokenWorker's class name, so the assertions only hold if
     * startTokenWorker enqueues under that name; get blocks up to 20 seconds for WorkManager's
     * database query.
     */
    private fun tokenWork(): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(TokenWorker::class.java.name).get(20, TimeUnit.SECONDS)

    /** Runs the worker once, as WorkManager's executor does: doWork on a background thread. */
    private fun runWorker(): ListenableWorker.Result {
        val direct = Executor { it.run() }
        // The positional arguments give no input data, no tags and run attempt 0; the last two
        // lambdas are the progress and foreground updaters, and each returns a future that is
        // never set.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        return inBackground { TokenWorker(context, params).doWork() }
    }

    /** Robolectric's default network is not validated, so WorkManager would hold the work back. */
    private fun onValidatedWifi() {
        val cm = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The capabilities are set on the network that the manager now reports as active, so
        // INTERNET and VALIDATED belong to the wifi network installed just above.
        cm.setNetworkCapabilities(context.getSystemService(ConnectivityManager::class.java).activeNetwork, NetworkCapabilities.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build())
    }

    /**
     * Gives the id of the account the test server issued the token for, or null when the store
     * knows no owner for it.
     */
    private fun ownerOf(token: String?) = app.server.store.tokenOwner(token)?.id

    /** A background thread, as WorkManager's own database calls need. */
    private fun <T> inBackground(task: () -> T): T {
        val executor = Executors.newSingleThreadExecutor()
        // The executor is shut down in finally whether the task returns, throws (get rethrows it
        // wrapped in an ExecutionException) or outlasts the 30-second wait.
        return try { executor.submit<T> { task() }.get(30, TimeUnit.SECONDS) } finally { executor.shutdown() }
    }

    @Test
    fun splashSchedulesTheRefreshOnceEveryTwoHoursOnANetwork() {
        app.launch(SplashActivity::class.java)
        val id = tokenWork().single().id
        // A second launch must keep the first request: single() fails if another record was added,
        // and the equal id shows the first enqueue was not replaced.
        app.launch(SplashActivity::class.java)
        assertEquals(id, tokenWork().single().id)
        // WorkInfo in this WorkManager carries no interval or constraints, so the stored WorkSpec
        // is read instead.
        val spec = inBackground { WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(id.toString()) }
        assertTrue(spec.isPeriodic)
        assertEquals(TimeUnit.HOURS.toMillis(2), spec.intervalDuration)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)
    }

    @Test
    fun workManagerRunRefreshesTheParentsTokens() {
        app.signInParent()
        val old = SharedPreferenceHelper.getUserData()!!.access_token
        onValidatedWifi()
        startTokenWorker(context)
        // WorkManager runs it at once: a new client, then a new sign-in
        app.waitUntil("fresh tokens", 30000) { SharedPreferenceHelper.getUserData()!!.access_token != old }
        val fresh = SharedPreferenceHelper.getUserData()!!
        assertEquals(10L, ownerOf(fresh.access_token))
        assertEquals("Sara Haddad", fresh.user!!.name)
        // The server names each client from the count already registered, so client-2 means the
        // run registered exactly one new client after the sign-in's.
        assertEquals("client-2", SharedPreferenceHelper.getSavedValue("CLIENT_ID"))
        // After a successful run, periodic work goes back to ENQUEUED to wait for its next
        // interval.
        app.waitUntil("the next period") { tokenWork().single().state == WorkInfo.State.ENQUEUED }
    }

    @Test
    fun teacherAndProviderSessionsHaveFreshTokensWhenTheRunEnds() {
        app.signInTeacher()
        val oldTeacher = SharedPreferenceHelper.getTeacherData()!!.access_token
        assertEquals(ListenableWorker.Result.success(), runWorker())
        val teacher = SharedPreferenceHelper.getTeacherData()!!
        assertNotEquals(oldTeacher, teacher.access_token)
        assertEquals(30L, ownerOf(teacher.access_token))
        assertEquals(7L, teacher.teacher!!.id)

        // a Microsoft session keeps no code or password, only the provider and its id
        app.signInParent()
        // With the code and password blank, the run can only sign in again through the provider
        // and its id.
        for (key in listOf("LOGGED_CODE", "LOGGED_PASSWORD")) SharedPreferenceHelper.saveValue(key, "")
        SharedPreferenceHelper.saveValue("LOGGED_PROVIDER", "ms_graph")
        SharedPreferenceHelper.saveValue("LOGGED_PROVIDER_ID", "ms-sara-0001")
        val old = SharedPreferenceHelper.getUserData()!!.access_token
        runWorker()
        val fresh = SharedPreferenceHelper.getUserData()!!
        assertNotEquals(old, fresh.access_token)
        assertEquals(10L, ownerOf(fresh.access_token))
        assertEquals("Sara Haddad", fresh.user!!.name)

        // This provider id yields the same account 30 and teacher 7 as the password sign-in above,
        // so the run stores a teacher session even though a parent session was signed in.
        SharedPreferenceHelper.saveValue("LOGGED_PROVIDER_ID", "ms-yousef-0003")
        runWorker()
        assertEquals(30L, ownerOf(SharedPreferenceHelper.getTeacherData()!!.access_token))
        assertEquals(7L, SharedPreferenceHelper.getTeacherData()!!.teacher!!.id)
    }

    @Test
    fun signedOutRunSendsNothing() {
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // A successful result alone would not show that nothing was sent, so the store is checked
        // for clients.
        assertTrue(app.server.store.clients.isEmpty())
    }
}
