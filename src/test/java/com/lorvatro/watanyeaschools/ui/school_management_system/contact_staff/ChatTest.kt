/*
 * Tests the one-to-one chat screen against the app's test server and its push service. postAs lets
 * a test act as the other party by sending a form POST with that account's bearer token.
 * PickedFiles answers the content queries the screen makes for a picked file's name and size. Most
 * tests start in chatWithNasser, which stores the list in rv; row() and text() then read rows by
 * adapter position, with messages from the other side in sender views and the user's own in
 * receiver views.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatActivity
import com.pusher.client.Pusher
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import schoolserver.long
import schoolserver.parseJson
import schoolserver.str
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger

/** A form POST to the server stand-in as the account that owns the token (the other side of a chat). */
internal fun AppRule.postAs(token: String, path: String, vararg fields: Pair<String, String>): JsonObject {
    // One connection per call; the bearer token decides which account the server treats as the
    // sender.
    val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Authorization", "Bearer $token")
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    // Only the values are URL-encoded (UTF-8); the keys are sent as they are and joined with "&".
    c.outputStream.use { out -> out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
    // HttpURLConnection gives no inputStream for a status of 400 or more, so error replies are
    // read from errorStream; either body must parse as a JSON object.
    return parseJson((if (c.responseCode < 400) c.inputStream else c.errorStream).reader().readText()).asJsonObject
}

/** The device's document provider that the file chooser answers from. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    /**
     * Needs a non-null projection; every requested column gets the URI's last path segment, except
     * SIZE, which gets 9, the length of the "PNG bytes" content the test registers.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply { addRow(projection!!.map { if (it == OpenableColumns.SIZE) 9 else uri.lastPathSegment }) }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val app = AppRule()

    /**
     * Set by chatWithNasser or directly by a test, and it must be set before row() is called.
     */
    private lateinit var rv: RecyclerView

    /** The parent's chat with Mr Nasser (account 30; their channel chat.1 holds 12 seeded messages). */
    private fun chatWithNasser(): ActivityController<ChatActivity> {
        app.signInParent()
        val chat = app.launch(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("RECEIVER_ID", 30L).putExtra("name", "Yousef Nasser"))
        rv = chat.get().findViewById(R.id.recyclerView)
        // The channel holds 12 messages but the first page shows 10; also waiting for a laid-out
        // child keeps row() from running before the first layout.
        app.waitUntil("history") { rv.adapter?.itemCount == 10 && rv.childCount > 0 }
        return chat
    }

    /** The shown row at an adapter position (scrolled into view). */
    private fun row(position: Int): View {
        // The holder only exists after the next layout pass, so the wait follows the scroll.
        rv.scrollToPosition(position)
        app.waitUntil("row $position") { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns null when the view is absent or hidden, so a test can check that the other side's
     * fields are empty on a row.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    private fun messages() = app.server.store.rows("messages")

    @Test
    fun parentReadsTheHistoryAndSendsAMessage() {
        val activity = chatWithNasser().get()
        assertEquals("Yousef Nasser", activity.findViewById<TextView>(R.id.headerTV).text.toString())
        // Position 9 is the newest message of the first page.
        val newest = row(9)
        assertEquals("See you at the parents' meeting on Thursday.", text(newest, R.id.senderMessageTV))
        assertEquals("2024-10-03 11:55:00", text(newest, R.id.senderDateTV))
        activity.findViewById<EditText>(R.id.messageET).setText("We will be there.")
        activity.findViewById<View>(R.id.sendBtn).performClick()
        app.waitUntil("sent") { rv.adapter!!.itemCount == 11 }
        val sent = messages().last()
        // Channel 1, from account 10 (the signed-in parent) to account 30, with type 1 for a text
        // message.
        assertEquals(listOf(1L, 10L, 30L, 1L), listOf(sent.long("channel_id"), sent.long("from_user"), sent.long("to_user"), sent.long("type")))
        val mine = row(10)
        assertEquals("We will be there.", text(mine, R.id.receiverMessageTV))
        assertEquals(sent.str("created_at"), text(mine, R.id.receiverDateTV))
        assertEquals("", activity.findViewById<EditText>(R.id.messageET).text.toString())
    }

    @Test
    fun aFirstChatCreatesTheChannelOnceAndTakesTheFirstMessage() {
        app.signInParent()
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("RECEIVER_ID", 31L).putExtra("name", "Mona Saleh")
        val activity = app.launch(ChatActivity::class.java, intent).get()
        // The screen creates channel 2 and subscribes to it before any message is sent.
        app.waitUntil("new channel") { app.server.pusher.subscriberCount("private-chat.2") == 1 }
        activity.findViewById<EditText>(R.id.messageET).setText("Hello Ms Saleh.")
        activity.findViewById<View>(R.id.sendBtn).performClick()
        rv = activity.findViewById(R.id.recyclerView)
        app.waitUntil("first message") { rv.adapter?.itemCount == 1 }
        assertEquals(2L, messages().last().long("channel_id"))
        // Reopening with the same intent must find the existing channel: the store still holds two
        // channels and the message shows up again.
        rv = app.launch(ChatActivity::class.java, intent).get().findViewById(R.id.recyclerView)
        app.waitUntil("reopened") { rv.adapter?.itemCount == 1 }
        assertEquals("Hello Ms Saleh.", text(row(0), R.id.receiverMessageTV))
        assertEquals(2, app.server.store.rows("channels").size)
    }

    @Test
    fun scrollingToTheTopLoadsOlderPages() {
        chatWithNasser()
        // the server holds the older page until the top row has been read
        assertEquals("Omar did well in today's quiz.", synchronized(app.server.store) { text(row(0), R.id.senderMessageTV) })
        app.waitUntil("older page") { rv.adapter!!.itemCount == 12 && !rv.isLayoutRequested }
        // the message read at the top stays there, the older ones go in above it
        assertEquals(2, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals("Good morning, this is Omar's maths teacher.", text(row(0), R.id.senderMessageTV))
        assertEquals("Good morning, Mr Nasser.", text(row(1), R.id.receiverMessageTV))
    }

    @Test
    fun theTeachersMessagesArrivePushedUntilTheScreenIsLeft() {
        val chat = chatWithNasser()
        app.waitUntil("subscribed") { app.server.pusher.subscriberCount("private-chat.1") == 1 }
        // Sends as account 30 with a token issued for it, so the message arrives only through the
        // push channel.
        app.postAs(app.server.store.issueToken(30), "messenger/send-message", "channel_id" to "1", "type" to "1", "message" to "Bring the signed form.")
        app.waitUntil("pushed message") { rv.adapter!!.itemCount == 11 }
        assertEquals("Bring the signed form.", text(row(10), R.id.senderMessageTV))
        // Taking the activity through pause, stop and destroy must leave the channel with no
        // subscriber.
        chat.pause().stop().destroy()
        app.waitUntil("connection ended") { app.server.pusher.subscriberCount("private-chat.1") == 0 }
    }

    @Test
    fun anImageIsAttachedUploadedAndShownAsAThumbnailAndAFileOpens() {
        val activity = chatWithNasser().get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers the provider under the authority of the picked URI, so the screen's name and
        // size query resolves.
        Robolectric.setupContentProvider(PickedFiles::class.java, "test.documents")
        val picked = Uri.parse("content://test.documents/photo.png")
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream("PNG bytes".toByteArray()))

        activity.findViewById<View>(R.id.attachBtn).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // The attach button starts a chooser whose EXTRA_INTENT holds the GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Answering the chooser with the picked URI is what fills the preview in fileLayout.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        app.waitUntil("picked") { activity.findViewById<View>(R.id.fileLayout).isShown }
        assertEquals("photo.png", activity.findViewById<TextView>(R.id.fileNameTV).text.toString())
        activity.findViewById<View>(R.id.sendBtn).performClick()
        app.waitUntil("file message") { rv.adapter!!.itemCount == 11 }

        val sent = messages().last()
        val file = sent["file"].asJsonObject
        // A file message has type 2, and its mime comes from PickedFiles.getType.
        assertEquals(listOf(2L, 10L, "image/png"), listOf(sent.long("type"), sent.long("from_user"), file.str("mime")))
        // The uploaded bytes in the store must match the registered content.
        assertEquals("PNG bytes", String(app.server.store.files[file.long("id")]!!.bytes))
        // The preview is hidden once the file has been sent.
        assertTrue(!activity.findViewById<View>(R.id.fileLayout).isShown)
        val image = row(10)
        assertTrue(image.findViewById<View>(R.id.imageRowRec).isShown)
        // An own image row shows only its date in the Rec view; the plain text views stay hidden,
        // so text() returns null for them.
        assertEquals(listOf(sent.str("created_at"), null, null),
            listOf(text(image, R.id.senderDateTVRec), text(image, R.id.receiverDateTV), text(image, R.id.receiverMessageTV)))

        // Row 7 is a seeded file message shown as a link; tapping the row opens it with
        // ACTION_VIEW.
        val pdf = row(7)
        assertEquals("https://files.school.example/fractions-worksheet.pdf", text(pdf, R.id.senderMessageTV))
        pdf.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://files.school.example/fractions-worksheet.pdf", open.action to open.dataString)
    }

    @Test
    fun anEmptyMessageIsRefusedAndAFailedSendLeavesTheFormUsable() {
        val activity = chatWithNasser().get()
        val send = activity.findViewById<View>(R.id.sendBtn)
        // An empty send only shows a toast; nothing reaches the server.
        send.performClick()
        assertEquals(activity.getString(R.string.insert_message_first), ShadowToast.getTextOfLatestToast())
        // With the token revoked, the server answers the next send with "Unauthenticated.".
        app.server.store.revoke(SharedPreferenceHelper.getUserData()!!.access_token!!)
        activity.findViewById<EditText>(R.id.messageET).setText("Are you there?")
        send.performClick()
        app.waitUntil("error shown") { app.dialogMessage() == "Unauthenticated." }
        // After the failure the send button is enabled again and the store still holds only the 12
        // seeded messages.
        assertTrue(send.isEnabled)
        assertEquals(12, messages().size)
    }

    @Test
    fun aLostPushConnectionDoesNotCrashTheApp() {
        // Collects uncaught exceptions from any thread; the old handler is put back in finally.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
        try {
            val activity = chatWithNasser().get()
            app.waitUntil("subscribed") { app.server.pusher.subscriberCount("private-chat.1") == 1 }
            val errors = AtomicInteger()
            // Bound after the screen's own listener, so it hears an error only once that one has taken it.
            (ChatActivity::class.java.getDeclaredField("pusher").apply { isAccessible = true }.get(activity) as Pusher).connection
                .bind(ConnectionState.ALL, object : ConnectionEventListener {
                    override fun onConnectionStateChange(change: ConnectionStateChange?) {}
                    override fun onError(message: String?, code: String?, e: Exception?) { errors.incrementAndGet() }
                })
            // Stopping the push server drops the connection, and the client's attempts to
            // reconnect report errors.
            app.server.pusher.stop(1000)
            // Ends on whichever comes first, an error passed on to the listener or a crash, then
            // expects no crash.
            app.waitUntil("reconnection error") { errors.get() > 0 || synchronized(crashes) { crashes.isNotEmpty() } }
            assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
