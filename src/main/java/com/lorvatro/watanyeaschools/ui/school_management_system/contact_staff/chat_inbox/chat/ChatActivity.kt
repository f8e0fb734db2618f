/*
 * Shows a one-to-one chat between the logged-in user and the receiver passed in the intent, with
 * live updates and file attachments. onCreate works out both ids and asks the presenter for a
 * channel; channelCreated then loads the first history page and connects Pusher, which subscribes
 * to that channel's "new.message" event. History pages, sent messages and pushed messages all go
 * into unreversedData (newest first), which is copied and reversed into chatData (oldest first)
 * and deduplicated for the ChatAdapter. An attachment is picked through a system chooser, turned
 * into a File by PickiT and uploaded first; fileUploadSuccess then sends a type 2 message that
 * refers to the upload.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.TeacherResponse
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.utils.Util

import kotlinx.android.synthetic.main.activity_chat.*

import java.io.File
import java.util.Locale

/**
 * Implements ChatView so the presenter can report results, and PickiTCallbacks so PickiT can
 * report the file path it resolves from a chosen uri.
 */
class ChatActivity : BaseActivity<ChatPresenter>(), ChatView, PickiTCallbacks {

    override fun instantiatePresenter(): ChatPresenter {
        // CURRENT_BASE_URL is written to shared preferences each time the presenter is
        // instantiated, before ChatPresenter is constructed.
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL", "https://sms.school.example/api/v1/")
        return ChatPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
        pusher?.disconnect()
        // PickiT's temporary file is deleted only when the activity is really ending, not when it
        // is recreated for a configuration change.
        if (!isChangingConfigurations) {
            pickiT?.deleteTemporaryFile()
        }
    }

    override fun onBackPressed() {
        // The temporary file is deleted before the default back handling finishes the activity.
        pickiT?.deleteTemporaryFile()

        super.onBackPressed()
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced by the one Util.setLocale returns, so this screen's
        // resources resolve in that locale.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    /**
     * Request code for the file chooser, matched again in onActivityResult.
     */
    private var FILE_SELECT_CODE = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        pickiT = PickiT(this, this, this)
        Log.e("Locale: ", Locale.getDefault().language)
        // With Arabic as the default language, the send icon is rotated 180 degrees.
        if (Locale.getDefault().language.equals("ar", ignoreCase = true)) {
            sendBtn?.rotation = 180f
        }

        // The comparison is case-sensitive: only an exact USER_TYPE_PARENT_STUDENT takes the id
        // from user data; every other value uses teacher data's user_id. Either can be null when
        // nothing is saved.
        myId =
            if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                    .equals(
                        "USER_TYPE_PARENT_STUDENT",
                        ignoreCase = false
                    )) {
                SharedPreferenceHelper.userData?.user?.id
            } else {
                SharedPreferenceHelper.teacherData?.teacher?.user_id
            }

        receiverId = if (intent != null && intent?.extras != null) {
            // Bundle.getLong returns 0 for a missing key, so receiverId is null only when the
            // intent has no extras at all.
            intent?.extras?.getLong("RECEIVER_ID")
        } else null

        // Without both ids no channel is requested, so no history is loaded and Pusher is never
        // connected.
        if (myId != null && receiverId != null) {
            presenter.createChannel(myId ?: 0, receiverId ?: 0)
        }

        headerTV?.apply {
            text = intent?.extras?.getString("name")
        }

        backBtn?.setOnClickListener {
            finish()
        }

        sendBtn?.setOnClickListener {
            // A send needs text, a picked file or a picked uri. An upload starts only when both
            // the file and its uri are set, and text is then sent as its own request. Text plus a
            // file therefore gives two messages: type 1 now, and type 2 later from
            // fileUploadSuccess.
            if ((messageET?.text.isNullOrEmpty()) && uploadedFile == null && uri == null) {
                Toast.makeText(this, getString(R.string.insert_message_first), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            } else {
                if (uploadedFile != null && uri != null) {
                    presenter.uploadFile(uploadedFile, uri)
                }
            }

            if (!(messageET?.text.isNullOrEmpty())) {
                // Re-enabled in hideProgressbar when the request ends, which stops repeated sends.
                sendBtn?.isEnabled = false
                presenter.sendMessage(
                    SendMessageRequest(myId,
                        receiverId,
                        channel_id = currentChannel?.id,
                        message = findViewById<EditText>(R.id.messageET).text.toString(),
                        type = 1,
                        file = null)
                )
                // The text has already been read into the request, so the field can be cleared
                // straight away.
                messageET?.setText("")
            }
        }

        attachBtn?.setOnClickListener {
            // The chooser opens only when both permission checks return true; otherwise the click
            // does nothing more.
            if (Util.checkReadPermission(this) &&
                Util.checkWritePermission(this)
            )
                showFileChooser()
        }

        deleteFileBtn?.setOnClickListener {
            // Both the file and its uri are cleared, so a later send cannot upload the discarded
            // attachment.
            uploadedFile = null
            uri = null
            fileLayout?.visibility = View.GONE
        }

        // chatData is oldest first, so the newest message is at the bottom, at position
        // chatData.size - 1.
        layoutManager = LinearLayoutManager(this)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager

        recyclerView?.addOnScrollListener(recyclerViewOnScrollListener)
    }

    /**
     * Picks the access token that matches the logged-in user type. Both branches build the same
     * authorizer, whose URL comes from a system property with a default. The headers set here go
     * with Pusher's private-channel authentication request.
     */
    private fun initializePusher() {
        var accessToken = ""
        val authorizer = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                .equals(
                    "USER_TYPE_PARENT_STUDENT",
                    ignoreCase = false
                )
        ) {
            accessToken = SharedPreferenceHelper?.userData?.access_token ?: ""
            HttpAuthorizer(System.getProperty("sms.broadcasting.auth.url", "https://sms.schools.example/broadcasting/auth"))
        } else {
            accessToken = SharedPreferenceHelper?.teacherData?.access_token ?: ""
            HttpAuthorizer(System.getProperty("sms.broadcasting.auth.url", "https://sms.schools.example/broadcasting/auth"))
        }

        val authheaderMap = HashMap<String, String>()
        // Sent as a Bearer token, as the REST calls do. It is empty when no user or teacher data is
        // saved.
        authheaderMap["Authorization"] = "Bearer $accessToken"
        authorizer.setHeaders(authheaderMap)

        // TLS, host and ports come from system properties with defaults, and one property,
        // sms.pusher.port, sets both the ws and the wss port.
        val options = PusherOptions()
            .setCluster("eu")
            .setAuthorizer(authorizer)
            .setEncrypted(System.getProperty("sms.pusher.tls", "true").toBoolean())
            .setHost(System.getProperty("sms.pusher.host", "ws-eu.pusher.com"))
            .setWsPort(Integer.getInteger("sms.pusher.port", 443)).setWssPort(Integer.getInteger("sms.pusher.port", 443))

        // The Pusher client is created, connected and subscribed inside runOnUiThread. Connection
        // state changes and errors reach empty handlers, so nothing reacts to them.
        runOnUiThread {
            Log.e("runOnUiThread", "runOnUiThread")
            pusher = Pusher("YOUR_PUSHER_APP_KEY", options)

            pusher?.connect(object : ConnectionEventListener {
                override fun onConnectionStateChange(change: ConnectionStateChange) {
                }

                override fun onError(message: String, code: String?, e: Exception?) {
                }
            }, ConnectionState.ALL)

            startSubscribeChannel()
        }
    }

    private fun startSubscribeChannel() {
        // Nothing is subscribed until both the client and the channel name exist. The private
        // channel is named "private-" plus that name and binds only the "new.message" event.
        // Authentication failure and success are only logged.
        if (pusher != null && currentChannel?.name != null) {
            channel = pusher?.subscribePrivate("private-" + currentChannel?.name,
                object : PrivateChannelEventListener {
                    override fun onEvent(event: PusherEvent?) {
                        if (event != null) {
                            try {
                                // handleNewMessageEvent moves all list and view work onto the UI
                                // thread with runOnUiThread.
                                handleNewMessageEvent(event)

                            } catch (e: IllegalArgumentException) {
                                Log.e("Exception", e.message.toString())
                            }
                        }
                    }

                    override fun onAuthenticationFailure(message: String, e: Exception) {
                        Log.e("AuthenticationFailure:",
                            String.format("Authentication failure due to [%s], exception was [%s]",
                                message,
                                e.message))
                    }

                    override fun onSubscriptionSucceeded(channelName: String) {
                        Log.e("Pusher", "Private connection succeeded")
                    }
                },
                "new.message")
        }
    }

    /**
     * Parses the event data as CreateChannelResponse and turns it into a history entry with id 0
     * and empty deleted_at and updated_at. The entry goes to the front of unreversedData, after
     * which the whole list and adapter are rebuilt.
     */
    fun handleNewMessageEvent(event: PusherEvent) {
        try {
            if (event?.eventName != null) {
                Log.e("event2", event?.eventName!!)
                if (event?.eventName.equals("new.message")) {
                    if (!event.data.isNullOrEmpty()) {
                        val newMessage =
                            Gson().fromJson(event.data, CreateChannelResponse::class.java)

                        Log.e("Message event2: ", newMessage?.data?.from_user.toString())
                        runOnUiThread {
                            // Echoes of the user's own messages are dropped, because
                            // sendMessageSuccess already added them. Two nulls also compare equal
                            // here, so an event without from_user is dropped when myId is null.
                            if (newMessage?.data?.from_user?.toLong() == myId) return@runOnUiThread
                            // Newest messages are kept first in unreversedData
                            unreversedData?.add(0,
                                MessagesHistoryResponse.Data(id = 0,
                                    message = newMessage?.data?.message,
                                    type = newMessage?.data?.type,
                                    from_user = newMessage?.data?.from_user?.toLong(),
                                    to_user = newMessage?.data?.to_user?.toLong(),
                                    file = newMessage?.data?.file,
                                    deleted_at = "",
                                    updated_at = "",
                                    channel_id = newMessage?.data?.channel?.id,
                                    created_at = newMessage?.data?.created_at))

                            // Example: unreversedData [m5, m4, m3] becomes chatData [m3, m4, m5],
                            // and the list scrolls to index 2.
                            chatData = arrayListOf()
                            chatData.addAll(unreversedData)
                            chatData.reverse()

                            Log.e("unreversedData2: ", unreversedData.toString())
                            Log.e("chatData2: ", chatData.toString())

                            // A new adapter is built for each pushed message. distinct() drops
                            // entries that Data's equals finds equal.
                            adapter = ChatAdapter(this, chatData.distinct().toMutableList())
                            recyclerView?.adapter = adapter
                            adapter?.notifyDataSetChanged()
                            recyclerView?.scrollToPosition(chatData.size - 1)
                        }
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            Log.e("Exception", e.message.toString())
        }
    }

    override fun showProgressbar() {
        // The list itself is left as it is while loading; only the empty, error and offline views
        // are hidden.
        Util.setViewVisibility(View.GONE,
            noResultView,
            errorView,
            noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
        // Re-enabling here is the counterpart of disabling send in the click handler.
        sendBtn?.isEnabled = true
    }

    override fun showNetworkFailure() {
        // Each of these three state methods hides the list and the other state views and shows
        // only its own view.
        Util.setViewVisibility(View.GONE,
            noResultView,
            errorView,
            progressBar,
            recyclerView)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, progressBar, recyclerView)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, noInternetView, errorView, progressBar, recyclerView)
        Util.setViewVisibility(View.VISIBLE, noResultView)
    }

    private var myId: Long? = null

    private var receiverId: Long? = null

    /**
     * Set in channelCreated. Its id goes with every message and every history page request.
     */
    private var currentChannel: CreateChannelResponse.Channel? = null
    private var adapter: ChatAdapter? = null
    private var pusher: Pusher? = null
    private var channel: PrivateChannel? = null
    /**
     * Oldest first; rebuilt from unreversedData, except in sendMessageSuccess, which appends to it
     * directly.
     */
    private var chatData: ArrayList<MessagesHistoryResponse.Data> = arrayListOf()
    /**
     * Newest first: history pages are appended, and live or sent messages are inserted at index 0.
     */
    private var unreversedData: ArrayList<MessagesHistoryResponse.Data> = arrayListOf()
    private var layoutManager: LinearLayoutManager? = null
    /**
     * uri is set when the chooser returns and uploadedFile when PickiT resolves a path; an upload
     * starts only when both are set.
     */
    private var uri: Uri? = null
    private var uploadedFile: File? = null
    private var pickiT: PickiT? = null

    /**
     * currentChannel must be stored first, since both the history request and the subscription
     * read it. A null channel requests history for id 0 and skips the subscription.
     */
    override fun channelCreated(channel: CreateChannelResponse.Channel?) {
        currentChannel = channel
        presenter.getMessagesHistory(currentChannel?.id ?: 0, page)
        initializePusher()
    }

    /**
     * page is the last history page requested, starting at 1, and lastPage is the last page the
     * server reports. isLoading starts true, so scrolling cannot request more pages before the
     * first one arrives.
     */
    private var page = 1
    private var lastPage = 1
    private var isLoading = true

    override fun chatMessageHistory(data: List<MessagesHistoryResponse.Data>, last: Int) {
        isLoading = false

        this.lastPage = last
        // Later pages hold older messages, so they go at the end. Example: page 1 [m10..m6] and
        // then page 2 [m5..m1] give [m10..m1], and chatData becomes [m1..m10].
        unreversedData.addAll(data)

        chatData = arrayListOf()
        chatData.addAll(unreversedData)
        chatData.reverse()

        // shown is the item count before the update. Example: with 5 items shown and 10 after, 5
        // items are reported as inserted at position 0.
        val shown = adapter?.itemCount ?: 0
        if (adapter == null) {
            adapter = ChatAdapter(this, chatData.distinct().toMutableList())
            recyclerView?.adapter = adapter
        } else {
            // The older messages go in above the shown ones, so the list stays where the user is.
            adapter?.data = chatData.distinct().toMutableList()
            adapter?.notifyItemRangeInserted(0, adapter!!.itemCount - shown)
        }

        // Only the first page jumps to the newest message; later pages keep the current scroll
        // position.
        if (page == 1) {
            recyclerView?.scrollToPosition(chatData.size - 1)
        }
    }

    /**
     * The attachment state is cleared after every successful send, text or file.
     */
    override fun sendMessageSuccess(data: MessagesHistoryResponse.Data) {
        sendBtn?.isEnabled = true
        // The sent message is kept in unreversedData too, so that rebuilds keep it; its pushed echo
        // is skipped in handleNewMessageEvent.
        unreversedData.add(0, data)
        chatData.add(data)
        if (adapter == null) {
            adapter = ChatAdapter(this, chatData.distinct().toMutableList())
            recyclerView?.adapter = adapter
        } else {
            adapter?.data = chatData.distinct().toMutableList()
            adapter?.notifyDataSetChanged()
        }
        recyclerView?.scrollToPosition(chatData.size - 1)
        uploadedFile = null
        uri = null
        fileLayout?.visibility = View.GONE
    }

    /**
     * The uploaded file's descriptor is sent as a type 2 message with no text, on the same channel
     * and to the same receiver.
     */
    override fun fileUploadSuccess(data: SendFileResponse.File) {
        Log.e("fileUploadSucc",
            "$myId - $receiverId - ${currentChannel?.id} - $data -${presenter}")

        val sendMessageRequest =
            SendMessageRequest(myId, receiverId, currentChannel?.id, message = null, file = data, type = 2)

        Log.e("SendMessageRequest",
            sendMessageRequest.toString())

        presenter.sendMessage(sendMessageRequest)
    }

    private fun showFileChooser() {
        // Asks for any openable content of any MIME type; a toast is shown if no app can handle
        // the chooser.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_file)),
                FILE_SELECT_CODE
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this,
                getString(R.string.install_file_manager),
                Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            if (data?.data != null) {
                // The uri is kept, and PickiT is asked for a file path; the answer arrives in
                // PickiTonCompleteListener.
                uri = data.data
                pickiT?.getPath(data?.data, Build.VERSION.SDK_INT)
            }
        }
    }

    override fun PickiTonUriReturned() {
        Log.e("PickiT: ", "PickiTonUriReturned")
    }

    override fun PickiTonProgressUpdate(progress: Int) {
        Log.e("PickiT: ", "PickiTonProgressUpdate")
    }

    override fun PickiTonStartListener() {
        Log.e("PickiT: ", "PickiTonStartListener")
    }


    override fun PickiTonCompleteListener(path: String?,
                                          wasDriveFile: Boolean,
                                          wasUnknownProvider: Boolean,
                                          wasSuccessful: Boolean,
                                          Reason: String?) {

        Log.e("PickiT: ", "PickiTonCompleteListener::: $path")
        // The outcome depends only on path. An empty path shows a dialog and leaves uri set;
        // otherwise the file is kept and its name is shown in the attachment row.
        if (path.isNullOrEmpty()) {
            Dialogs.showMsgDialog(this, getString(R.string.cant_read_file))
        } else {
            uploadedFile = File(path)

            fileLayout?.visibility = View.VISIBLE

            fileNameTV?.text = uploadedFile?.name
        }
    }

    // Loads the next (older) page of history once the list is scrolled to the top
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        // Index 0 as the first visible position means the oldest loaded message is on screen,
        // which triggers the next page. Example: with page 1 and lastPage 3, page 2 is requested.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Returning while a page is in flight stops a burst of scroll events from asking for
            // the same page twice.
            if (isLoading) {
                return
            }

            val visibleItemCount: Int = layoutManager?.childCount ?: -1
            val totalItemCount: Int = layoutManager?.itemCount ?: -1
            val pastVisibleItems: Int =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            if (pastVisibleItems == 0)
                run {
                    Log.e("Scroll", lastPage.toString())
                    if (lastPage > page) {
                        // page moves forward and isLoading is set before the request;
                        // chatMessageHistory clears isLoading when the page arrives.
                        page++
                        isLoading = true

                        presenter.getMessagesHistory(currentChannel?.id ?: 0, page)
                    }
                }
        }

    }
}
