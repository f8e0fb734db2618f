/*
 * Drives the teacher's parent-messaging screens under Robolectric against the test server reached
 * through app.server: the chat button on the teacher home screen, the parents list, the chat with
 * a parent and the reminders screen. Each test signs in first and then launches a screen.
 * Navigation is checked by taking the intent that a click started and launching the target
 * activity with that same intent, so its extras arrive as the app set them. Loads are
 * asynchronous, so the tests wait with app.waitUntil on adapter counts, texts or visibility.
 * Server-side effects are checked by reading rows from app.server.store.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.postAs
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.ParentsListActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.*
import com.lorvatro.watanyeaschools.ui.school_management_teacher.reminders.RemindersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import schoolserver.long

/** The teacher's inbox (previous chats, parents by class or group), the chat with a parent, and the reminders screen. */
@RunWith(RobolectricTestRunner::class)
class ParentsInboxTest {
    /**
     * JUnit needs a public field or getter for a rule, and a Kotlin property's field is private,
     * so the annotation targets the getter.
     */
    @get:Rule
    val app = AppRule()

    /**
     * Launches the period options screen with type teacherHome, which these tests use as the
     * teacher's home with the chat and reminders buttons.
     */
    private fun home(): Activity = app.launch(PeriodOptionsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PeriodOptionsActivity::class.java).putExtra("type", "teacherHome")).get()

    /** The screen that a click starts, opened with the intent it was started with. */
    private fun <A : Activity> opens(from: Activity, cls: Class<A>): A {
        // The !! fails the test at once if the click started no activity.
        val intent = app.nextStarted(from)!!
        // The target is compared by the class name in the intent's component, so the intent must
        // be explicit.
        assertEquals(cls.name, intent.component!!.className)
        return app.launch(cls, intent).get()
    }

    /**
     * Each row's userNameTV text, in list order.
     */
    private fun names(a: Activity) = app.texts(a.rows(), R.id.userNameTV)

    private fun pick(a: Activity, id: Int, name: String) {
        // The dropdown's options load asynchronously, so this waits until an item whose toString
        // equals name is offered; choosing earlier would find nothing to pick.
        app.waitUntil("$name offered") { a.atv(id).adapter.run { (0 until count).any { getItem(it).toString() == name } } }
        a.atv(id).choose(name)
    }

    @Test
    fun theChatButtonOpensThePreviousChatsAndTheChatGoesBothWays() {
        app.signInTeacher()
        val h = home()
        h.view(R.id.chatBtn).performClick()
        val a = opens(h, ParentsListActivity::class.java)
        // The signed-in teacher has exactly one previous chat in the fixture.
        app.waitUntil("previous chats") { a.rows().adapter!!.itemCount == 1 }
        assertEquals(listOf("Sara Haddad"), names(a))

        app.item(a.rows(), 0).performClick()
        val chat = opens(a, ChatActivity::class.java)
        assertEquals("Sara Haddad", chat.findViewById<TextView>(R.id.headerTV).text.toString())
        val messages = chat.rows()
        // Ten history messages; index 9, the last, is one the teacher sent, shown in
        // receiverMessageTV.
        app.waitUntil("history") { messages.adapter?.itemCount == 10 }
        assertEquals("See you at the parents' meeting on Thursday.", app.item(messages, 9).text(R.id.receiverMessageTV))
        chat.type(R.id.messageET, "Thursday at five, then.")
        chat.view(R.id.sendBtn).performClick()
        // Ten history messages plus the one just sent make 11.
        app.waitUntil("sent") { messages.adapter!!.itemCount == 11 }
        // The stored message must be on channel 1, from the signed-in teacher (user 30) to the
        // parent (user 10); the reply below uses the same channel and parent.
        assertEquals(listOf(1L, 30L, 10L), app.server.store.rows("messages").last().let { m -> listOf("channel_id", "from_user", "to_user").map { m.long(it) } })
        // The teacher's own new message uses receiverMessageTV, like history index 9, while the
        // parent's reply below uses senderMessageTV.
        assertEquals("Thursday at five, then.", app.item(messages, 10).text(R.id.receiverMessageTV))
        // If the reply were posted before the screen subscribed to private-chat.1, its push would
        // reach no one and the count would never reach 12.
        app.waitUntil("subscribed") { app.server.pusher.subscriberCount("private-chat.1") == 1 }
        // Posts as user 10 with a token issued for them, so the reply can reach the screen only
        // through the chat channel.
        app.postAs(app.server.store.issueToken(10), "messenger/send-message", "channel_id" to "1", "type" to "1", "message" to "Perfect, thank you.")
        app.waitUntil("parent's reply") { messages.adapter!!.itemCount == 12 }
        assertEquals("Perfect, thank you.", app.item(messages, 11).text(R.id.senderMessageTV))
    }

    @Test
    fun parentsOfAClassOrAGroupArePickedByYearLevel() {
        app.signInTeacher()
        val a = app.launch(ParentsListActivity::class.java).get()
        // Lets the previous-chats load finish before the filters are used.
        app.waitUntil("previous chats") { a.rows().adapter!!.itemCount == 1 }
        pick(a, R.id.yearLevelATV, "Grade 5")
        pick(a, R.id.classGroupATV, "5-B")
        app.waitUntil("class parents") { a.rows().adapter!!.itemCount == 2 }
        assertEquals(listOf("Sara Haddad", "Rania Khalil"), names(a))
        assertEquals(listOf("Parent of Lina Haddad", "Parent of Karim Khalil"), app.texts(a.rows(), R.id.detailsTV))

        pick(a, R.id.yearLevelATV, "Grade 3")
        a.view(R.id.groupRadio).performClick()
        pick(a, R.id.classGroupATV, "Math club")
        // The class list also had two rows, so a count check would pass before the group list
        // arrives; the details texts tell the two lists apart.
        app.waitUntil("group parents") { app.texts(a.rows(), R.id.detailsTV) == listOf("Parent of Omar Haddad", "Parent of Yara Mansour") }
        // The second row's parent had no earlier chat with this teacher.
        app.item(a.rows(), 1).performClick()
        assertEquals("Hadi Mansour", opens(a, ChatActivity::class.java).findViewById<TextView>(R.id.headerTV).text.toString())
        // Opening that chat creates a second channel on the server, from the teacher (30) to the
        // newly picked parent (11).
        app.waitUntil("channel made") { app.server.store.rows("channels").size == 2 }
        assertEquals(listOf(30L, 11L), app.server.store.rows("channels").last().let { listOf(it.long("from_user"), it.long("to_user")) })

        a.view(R.id.oldChatsBtn).performClick()
        // The previous chats now list the new channel's parent after the first one.
        app.waitUntil("previous chats again") { names(a) == listOf("Sara Haddad", "Hadi Mansour") }
    }

    @Test
    fun previousChatsTappedWhileTheyLoadListEachParentOnce() {
        app.signInTeacher()
        // The server answers once the tap is made, so both requests are in flight.
        val a = synchronized(app.server.store) {
            // Launch and tap both happen while the store's monitor is held.
            app.launch(ParentsListActivity::class.java).get().also { it.view(R.id.oldChatsBtn).performClick() }
        }
        // Done once the progress bar is hidden and at least one row shows; an exact count would
        // not reveal a second batch that arrives later.
        app.waitUntil("previous chats") { !a.view(R.id.progressBar).isShown && a.rows().adapter!!.itemCount > 0 }
        // time for the other request's reply to arrive and be delivered, had it been kept
        Thread.sleep(500)
        // Runs the main looper's queued work, so a late reply that came during the sleep is
        // delivered before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // One row, not two copies of the same parent.
        assertEquals(listOf("Sara Haddad"), names(a))
    }

    @Test
    fun aTeacherWithoutChatsAndAnUnreachableServer() {
        // A teacher account to which the fixture gives no chats.
        app.signIn("m.saleh", "teacher-pass", teacher = true)
        val a = app.launch(ParentsListActivity::class.java).get()
        app.waitUntil("no chats") { a.view(R.id.noResultView).isShown }
        assertEquals(a.getString(R.string.no_parents_found), a.findViewById<TextView>(R.id.noResultMsg).text.toString())
        // From here on the API URL points where nothing answers, so the next screen's load fails
        // and shows the no-internet view rather than the empty one.
        System.setProperty("sms.api.url", "http://127.0.0.1:1/api/v1/")
        val offline = app.launch(ParentsListActivity::class.java).get()
        app.waitUntil("no internet") { offline.view(R.id.noInternetView).isShown }
    }

    @Test
    fun remindersShowsItsTitleAndGoesBack() {
        app.signInTeacher()
        val h = home()
        h.view(R.id.remindersBtn).performClick()
        val r = opens(h, RemindersActivity::class.java)
        assertEquals(r.getString(R.string.reminders), r.findViewById<TextView>(R.id.titleTV).text.toString())
        r.view(R.id.backBtn).performClick()
        // Back finishes the screen.
        assertTrue(r.isFinishing)
    }
}
