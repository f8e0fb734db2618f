/*
 * Tests the contact-staff menu, the list of a student's teachers and the complaint form.
 * teachersList signs in a parent and waits for two laid-out rows; rows() renders each row as name,
 * details and the unread badge when it is visible. Push tests use postAs to act as a teacher and
 * then watch the list reorder. complaintForm waits for the three complaint types before any test
 * picks one or sends.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list.TeachersListActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint.SendComplaintActivity
import com.pusher.client.connection.ConnectionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import schoolserver.long
import schoolserver.str

@RunWith(RobolectricTestRunner::class)
class ContactStaffTest {
    @get:Rule
    val app = AppRule()

    /**
     * Waits until both rows are laid out as children, not just counted by the adapter, so rows()
     * and children() see them.
     */
    private fun teachersList(): Pair<TeachersListActivity, RecyclerView> {
        app.signInParent()
        val list = app.launch(TeachersListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TeachersListActivity::class.java).putExtra("STUDENT_ID", 101L)).get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        app.waitUntil("teachers") { rv.adapter?.itemCount == 2 && rv.childCount == 2 }
        return list to rv
    }

    /**
     * Children are sorted by their top edge, so index 0 is the row shown highest even after rows
     * have moved.
     */
    private fun children(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { it.top }

    /** Each row as "name | details | unread badge (when shown)". */
    private fun rows(rv: RecyclerView) = children(rv).map { row ->
        listOf(R.id.userNameTV, R.id.detailsTV, R.id.newMsgTV).map { row.findViewById<TextView>(it) }
            .filter { it.visibility == View.VISIBLE }.joinToString(" | ") { it.text }
    }

    private fun complaintForm(): Triple<SendComplaintActivity, AutoCompleteTextView, EditText> {
        app.signInParent()
        val form = app.launch(SendComplaintActivity::class.java).get()
        val type = form.findViewById<AutoCompleteTextView>(R.id.typeET)
        app.waitUntil("complaint types") { type.adapter?.count == 3 }
        return Triple(form, type, form.findViewById(R.id.descriptionET))
    }

    @Test
    fun contactStaffOpensTheTeachersListOrTheComplaintForm() {
        app.signInParent()
        val menu = app.launch(ContactStaffActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ContactStaffActivity::class.java).putExtra("STUDENT_ID", 101L)).get()
        menu.findViewById<View>(R.id.chatBtn).performClick()
        // nextStarted gives the intent the button started; the student id must be carried on to
        // the list.
        val list = app.nextStarted(menu)!!
        assertEquals(TeachersListActivity::class.java.name, list.component!!.className)
        assertEquals(101L, list.getLongExtra("STUDENT_ID", 0))
        menu.findViewById<View>(R.id.complaintBtn).performClick()
        assertEquals(SendComplaintActivity::class.java.name, app.nextStarted(menu)!!.component!!.className)
    }

    @Test
    fun teachersListShowsTheChildsTeachersAndARowOpensTheChat() {
        val (list, rv) = teachersList()
        assertEquals(listOf("Yousef Nasser | Subject: Mathematics", "Mona Saleh | Subject: Arabic, Science"), rows(rv))
        children(rv)[1].performClick()
        val chat = app.nextStarted(list)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("Mona Saleh", chat.getStringExtra("name"))
        assertEquals(31L, chat.getLongExtra("RECEIVER_ID", 0))
    }

    @Test
    fun aTeachersNewChatAndMessagesRaiseTheirUnreadCountAndMoveThemToTheTop() {
        val (list, rv) = teachersList()
        // The list subscribes to the parent's notification channel (user 10); a new chat request
        // is announced there.
        app.waitUntil("notification channel") { app.server.pusher.subscriberCount("private-notification.user.10") == 1 }
        val saleh = app.server.store.issueToken(31)
        // Account 31 opens a chat with account 10; the reply's channel is the one the list must
        // then subscribe to.
        val channel = app.postAs(saleh, "messenger/request-chat", "from_user" to "31", "to_user" to "10")["data"].asJsonObject["channel"].asJsonObject
        app.waitUntil("chat channel") { app.server.pusher.subscriberCount("private-" + channel["name"].asString) == 1 }
        for (n in 1..2) {
            app.postAs(saleh, "messenger/send-message", "channel_id" to channel["id"].asString, "type" to "1", "message" to "Note $n")
            // Each message raises the badge to n and keeps that teacher at the top, above the
            // other teacher, as checked next.
            app.waitUntil("unread $n") { rows(rv)[0] == "Mona Saleh | Subject: Arabic, Science | $n ${list.getString(R.string.new_message)}" }
        }
        assertEquals("Yousef Nasser | Subject: Mathematics", rows(rv)[1])
        children(rv)[0].performClick()
        assertEquals(31L, app.nextStarted(list)!!.getLongExtra("RECEIVER_ID", 0))
        // Opening the chat from the row clears that teacher's badge.
        app.waitUntil("badge cleared") { rows(rv)[0] == "Mona Saleh | Subject: Arabic, Science" }
    }

    @Test
    fun leavingTheTeachersListEndsItsPushConnectionEvenWhenNoChannelWasAllowed() {
        app.signInParent()
        // With the token revoked, channel authorisation is refused, yet the connection itself
        // still opens and must be closed when the screen goes.
        app.server.store.revoke(SharedPreferenceHelper.getUserData()!!.access_token!!)
        val list = app.launch(TeachersListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TeachersListActivity::class.java).putExtra("STUDENT_ID", 101L))
        app.waitUntil("connected") { list.get().pusher?.connection?.state == ConnectionState.CONNECTED }
        list.pause().stop().destroy()
        app.waitUntil("connection ended") { app.server.pusher.connections.none { it.isOpen } }
    }

    @Test
    fun parentSendsAComplaintOfTheirSchool() {
        val (form, type, description) = complaintForm()
        assertEquals("Teaching", type.adapter.getItem(1).toString())
        // Picking position 1 is stored as complaint_type_id 2, as checked below.
        type.onItemClickListener.onItemClick(null, type, 1, 1)
        description.setText("Homework is marked late.")
        form.findViewById<View>(R.id.sendBtn).performClick()
        app.waitUntil("complaint sent") { form.isFinishing }
        assertEquals(form.getString(R.string.complaint_send_successfully), ShadowToast.getTextOfLatestToast())
        val stored = app.server.store.rows("complaints").single()
        // The stored complaint holds parent 1 and school 1 from the signed-in account.
        assertEquals(listOf(2L, 1L, 1L), listOf(stored.long("complaint_type_id"), stored.long("parent_id"), stored.long("school_id")))
        assertEquals("Homework is marked late.", stored.str("description"))
    }

    @Test
    fun emptyComplaintFieldsShowTheirErrorsAndSendNothing() {
        val (form, type, description) = complaintForm()
        val send = form.findViewById<View>(R.id.sendBtn)
        val required = form.getString(R.string.empty_field)
        send.performClick()
        assertEquals(listOf(required, required), listOf(type.error?.toString(), description.error?.toString()))
        // Picking a type clears only its own error; the empty description keeps blocking the send.
        type.onItemClickListener.onItemClick(null, type, 0, 0)
        send.performClick()
        assertNull(type.error)
        assertEquals(required, description.error?.toString())
        // One wait pass before the store is checked, so the check comes after that pass.
        app.waitUntil { true }
        assertTrue(app.server.store.rows("complaints").isEmpty())
        assertTrue(!form.isFinishing)
    }
}
