/*
 * Checks the notifications list that signed-in users open from the home's bell: its rows,
 * attachment download, paging, empty state, refused requests and the settings screen that forwards
 * to it. Rows are read by adapter position, which only works once a row's view holder is bound, so
 * tests wait for a position before reading it. Each test signs in through AppRule first and then
 * launches the screen, either from the intent the previous screen started or directly.
 */
package com.lorvatro.watanyeaschools.ui.notification

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.SchoolManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val app = AppRule()

    private fun rows(screen: NotificationsActivity) = screen.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! fails
     * the test when the row is off screen or not loaded yet.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * The empty state means the no-result view shown with its message, the progress bar gone and
     * an adapter holding no rows.
     */
    private fun assertEmptyState(screen: NotificationsActivity) {
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.noResultView).visibility)
        assertEquals("No notifications", text(screen.window.decorView, R.id.noResultMsg))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(0, rows(screen).adapter!!.itemCount)
    }

    @Test
    fun parentPagesThroughTheirNotificationsFromTheBell() {
        app.signInParent()
        val home = app.launch(SchoolManagementActivity::class.java).get()
        home.findViewById<View>(R.id.notificationBtn).performClick()
        val screen = app.launch(NotificationsActivity::class.java, app.awaitStarted(home)).get()
        val list = rows(screen)
        // Also waits for row 2 to be bound, since the download check below clicks it.
        app.waitUntil("first page") { list.adapter!!.itemCount > 0 && list.findViewHolderForAdapterPosition(2) != null }
        assertEquals("Notifications", text(screen.window.decorView, R.id.headerTV))
        val first = row(list, 0)
        assertEquals("New notification", text(first, R.id.titleTV))
        assertEquals("Omar's science project is due on Thursday.", text(first, R.id.detailsTV))
        assertEquals(java.time.LocalDate.now().toString(), text(first, R.id.dateBtn))
        // A row without attachments hides its download button.
        assertEquals(View.GONE, first.findViewById<View>(R.id.downloadBtn).visibility)

        // the download button opens the first of the row's two attachments
        row(list, 2).findViewById<View>(R.id.downloadBtn).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://files.school.example/notices/trip-form.pdf", open.dataString)

        // scrolling to the end of page 1 fetches page 2 (meta.last_page = 2), and no more
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Twelve rows in all once page 2 has arrived.
        app.waitUntil("second page") { list.adapter!!.itemCount == 12 }
        list.scrollToPosition(11)
        app.waitUntil("last row") { list.findViewHolderForAdapterPosition(11) != null }
        assertEquals("Welcome to the new school year.", text(row(list, 11), R.id.detailsTV))
        // Still 12 after scrolling to the last row, so no third page was added.
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun withoutNotificationsTheListIsEmpty() {
        app.signIn("parent2", "parent-pass")
        val parent = app.launch(NotificationsActivity::class.java).get()
        // Waits on the no-result view because the reply arrives after launch.
        app.waitUntil("empty reply") { parent.findViewById<View>(R.id.noResultView).visibility == View.VISIBLE }
        assertEmptyState(parent)

        // the server holds a notification for this teacher, but the screen asks for none
        app.signInTeacher()
        assertEmptyState(app.launch(NotificationsActivity::class.java).get())
    }

    @Test
    fun refusedRequestShowsTheServersMessage() {
        app.signInStudent()
        // Revoking the stored access token on the server makes the screen's request refused with
        // the server's message.
        app.server.store.revoke(SharedPreferenceHelper.getUserData()!!.access_token!!)
        app.launch(NotificationsActivity::class.java)
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals("Unauthenticated.", app.dialogMessage())
    }

    @Test
    fun notificationSettingIsDeclaredAndOpensTheNotifications() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // getActivityInfo throws NameNotFoundException when the activity is missing from the
        // manifest, which fails the test; this call is the declaration check.
        context.packageManager.getActivityInfo(ComponentName(context, NotificationSettingActivity::class.java), 0)
        app.signInParent()
        val screen = app.launch(NotificationSettingActivity::class.java).get()
        assertEquals("Notifications", screen.findViewById<TextView>(R.id.headerTV).text.toString())
        // The settings screen starts NotificationsActivity on launch, with no tap needed.
        assertEquals(NotificationsActivity::class.java.name, app.nextStarted(screen)!!.component!!.className)
    }
}
