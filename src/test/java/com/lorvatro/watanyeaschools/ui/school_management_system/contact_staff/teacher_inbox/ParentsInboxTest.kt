package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox

import android.app.Activity
import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.postAs
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.ParentsListActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.choose
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.item
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.text
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.view
import com.lorvatro.watanyeaschools.ui.school_management_teacher.reminders.RemindersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import schoolserver.long
import schoolserver.str

/** The teacher's inbox (previous chats, parents by class or group), the chat with a parent, and the reminders screen. */
@RunWith(RobolectricTestRunner::class)
class ParentsInboxTest {
    @get:Rule
    val app = AppRule()

    private fun home(): Activity = app.launch(PeriodOptionsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PeriodOptionsActivity::class.java).putExtra("type", "teacherHome")).get()

    private fun rows(a: Activity): RecyclerView = a.findViewById(R.id.recyclerView)

    private fun people(a: Activity) = (0 until rows(a).adapter!!.itemCount).map { app.item(rows(a), it).let { r -> r.text(R.id.userNameTV) to r.text(R.id.detailsTV) } }

    private fun inbox(): Activity = app.launch(ParentsListActivity::class.java).get()

    private fun pick(a: Activity, id: Int, name: String) {
        val atv = a.findViewById<AutoCompleteTextView>(id)
        app.waitUntil("$name offered") { (0 until atv.adapter.count).any { atv.adapter.getItem(it).toString() == name } }
        atv.choose(name)
    }

    /** The chat that a tap on the row opens, started as the list starts it. */
    private fun chatFrom(a: Activity, row: Int): ChatActivity {
        app.item(rows(a), row).performClick()
        val intent = app.nextStarted(a)!!
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        return app.launch(ChatActivity::class.java, intent).get()
    }

    @Test
    fun theChatButtonOpensThePreviousChatsAndTheChatGoesBothWays() {
        app.signInTeacher()
        val h = home()
        h.view(R.id.chatBtn).performClick()
        val started = app.nextStarted(h)!!
        assertEquals(ParentsListActivity::class.java.name, started.component!!.className)
        val a = app.launch(ParentsListActivity::class.java, started).get()
        app.waitUntil("previous chats") { rows(a).adapter!!.itemCount == 1 }
        assertEquals("Sara Haddad", app.item(rows(a), 0).text(R.id.userNameTV))

        val chat = chatFrom(a, 0)
        assertEquals("Sara Haddad", chat.findViewById<TextView>(R.id.headerTV).text.toString())
        val messages = rows(chat)
        app.waitUntil("history") { messages.adapter?.itemCount == 10 }
        assertEquals("See you at the parents' meeting on Thursday.", app.item(messages, 9).text(R.id.receiverMessageTV))
        chat.findViewById<EditText>(R.id.messageET).setText("Thursday at five, then.")
        chat.view(R.id.sendBtn).performClick()
        app.waitUntil("sent") { messages.adapter!!.itemCount == 11 }
        val sent = app.server.store.rows("messages").last()
        assertEquals(listOf(1L, 30L, 10L), listOf("channel_id", "from_user", "to_user").map { sent.long(it) })
        assertEquals("Thursday at five, then.", app.item(messages, 10).text(R.id.receiverMessageTV))
        app.waitUntil("subscribed") { app.server.pusher.subscriberCount("private-chat.1") == 1 }
        app.postAs(app.server.store.issueToken(10), "messenger/send-message", "channel_id" to "1", "type" to "1", "message" to "Perfect, thank you.")
        app.waitUntil("parent's reply") { messages.adapter!!.itemCount == 12 }
        assertEquals("Perfect, thank you.", app.item(messages, 11).text(R.id.senderMessageTV))
    }

    @Test
    fun parentsOfAClassOrAGroupArePickedByYearLevel() {
        app.signInTeacher()
        val a = inbox()
        app.waitUntil("previous chats") { rows(a).adapter!!.itemCount == 1 }
        pick(a, R.id.yearLevelATV, "Grade 5")
        pick(a, R.id.classGroupATV, "5-B")
        app.waitUntil("class parents") { rows(a).adapter!!.itemCount == 2 }
        assertEquals(listOf("Sara Haddad" to "Parent of Lina Haddad", "Rania Khalil" to "Parent of Karim Khalil"), people(a))

        pick(a, R.id.yearLevelATV, "Grade 3")
        a.view(R.id.groupRadio).performClick()
        pick(a, R.id.classGroupATV, "Math club")
        app.waitUntil("group parents") { people(a).map { it.second } == listOf("Parent of Omar Haddad", "Parent of Yara Mansour") }
        val chat = chatFrom(a, 1)
        assertEquals("Hadi Mansour", chat.findViewById<TextView>(R.id.headerTV).text.toString())
        app.waitUntil("channel made") { app.server.store.rows("channels").size == 2 }
        assertEquals(listOf(30L, 11L), app.server.store.rows("channels").last().let { listOf(it.long("from_user"), it.long("to_user")) })

        a.view(R.id.oldChatsBtn).performClick()
        app.waitUntil("previous chats again") { people(a).map { it.first } == listOf("Sara Haddad", "Hadi Mansour") }
    }

    @Test
    fun aTeacherWithoutChatsAndAnUnreachableServer() {
        app.signIn("m.saleh", "teacher-pass", teacher = true)
        val a = inbox()
        app.waitUntil("no chats") { a.view(R.id.noResultView).isShown }
        assertEquals(a.getString(R.string.no_parents_found), a.findViewById<TextView>(R.id.noResultMsg).text.toString())
        System.setProperty("sms.api.url", "http://127.0.0.1:1/api/v1/")
        val offline = inbox()
        app.waitUntil("no internet") { offline.view(R.id.noInternetView).isShown }
    }

    @Test
    fun remindersShowsItsTitleAndGoesBack() {
        app.signInTeacher()
        val h = home()
        h.view(R.id.remindersBtn).performClick()
        val r = app.launch(RemindersActivity::class.java, app.nextStarted(h)).get()
        assertEquals(r.getString(R.string.reminders), r.findViewById<TextView>(R.id.titleTV).text.toString())
        r.view(R.id.backBtn).performClick()
        assertTrue(r.isFinishing)
    }
}
