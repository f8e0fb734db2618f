package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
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
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.CreateChannelResponse
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util

class TeachersListActivity : BaseActivity<TeachersListPresenter>(), TeachersListView {

    var teachersList : MutableList<TeachersListResponse.Data> = mutableListOf()

    var newMsgCount : MutableList<Int>  = mutableListOf()
    var newMsgKeys : MutableList<Long>  = mutableListOf()

    var adapter: TeachersListAdapter? = null

    var channel: PrivateChannel? = null
    var pusher: Pusher? = null
    var  myId: Long? = null
    override fun instantiatePresenter(): TeachersListPresenter {
        return TeachersListPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("onDestroy: ", "onDestroy")
        presenter.onViewDestroyed()
        if (channel != null) {
            if (channel!!.isSubscribed) {
                channel!!.unbind("new.chat", newChatListener)
                channel!!.unbind("new.message", newMessageListener)
            }
        }
        pusher?.disconnect()
    }


    override fun onResume() {
        super.onResume()
        Log.e("onResume: ", "onResume")
    }
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_history)
        val headerTV  = findViewById<TextView>(R.id.headerTV)
        headerTV.setText( getString(R.string.live_chat_with_teacher));
        findViewById<ImageButton>(R.id.backBtn).setOnClickListener {
            finish()
        }
        myId = SharedPreferenceHelper.getUserData()?.user?.id!!
        if(intent.extras?.containsKey("STUDENT_ID")!!){
            val studentId = intent.extras?.getLong("STUDENT_ID")
            presenter.getTeachersList(studentId!!)
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecyclerViewItemDecoration( 0,RecyclerViewItemDecoration.VERTICAL))

        initializePusher()
    }
    private fun initializePusher() {
        val accessToken = SharedPreferenceHelper.getUserData()?.access_token
        val headers: HashMap<String, String> = HashMap()
        headers.put("Authorization", "Bearer " + accessToken!!)
        val authUrl: String = System.getProperty("sms.broadcasting.auth.url", "https://sms.portal.example/broadcasting/auth")
        Log.e("authUrl: ", authUrl)
        Log.e("authHeader: ", headers.keys.toString())
        val authorizer = HttpAuthorizer(authUrl)
        authorizer.setHeaders(headers)
        val options: PusherOptions = PusherOptions()
        options.setCluster("eu")
        options.setAuthorizer(authorizer)
        options.setEncrypted(System.getProperty("sms.pusher.tls", "true").toBoolean())
        options.setHost(System.getProperty("sms.pusher.host", "ws-eu.pusher.com"))
        options.setWsPort(Integer.getInteger("sms.pusher.port", 443)).setWssPort(Integer.getInteger("sms.pusher.port", 443))
        runOnUiThread(Runnable {
            Log.e("runOnUiThread", "runOnUiThread")
            pusher = Pusher("YOUR_PUSHER_APP_KEY", options)
            if (pusher != null) {
                pusher?.connect(object  : ConnectionEventListener {
                    public  override fun onConnectionStateChange(change: ConnectionStateChange) {
                    }

                    public  override fun onError(
                        message: String,
                        code: String?,
                        e: Exception?
                    ) {
                    }
                }, ConnectionState.ALL)
                subscribeNotificationChannel()
            }
        })
    }
    fun subscribeNotificationChannel() {
        if (pusher != null) {
            channel = pusher!!.subscribePrivate("private-notification.user." + myId!!, newChatListener, "new.chat")
        }
    }
    val newChatListener: PrivateChannelEventListener = object  : PrivateChannelEventListener {
        public  override fun onEvent(event: PusherEvent?) {
            if (event != null) {
                handleNewChatEvent(event)
            }
        }

        public  override fun onAuthenticationFailure(
            message: String,
            e: java.lang.Exception
        ) {
            Log.e("AuthenticationFailure:", message)
            Log.e("Failure:", e.toString())
        }

        public  override fun onSubscriptionSucceeded(s: String) {
            Log.e("Pusher", "Private connection succeeded - $s")
        }
    }



    fun handleNewChatEvent(event: PusherEvent) {

        try {
            if (event.eventName != null && event.eventName.equals("new.chat")) {
                if (event.data != null && event.data.isNotEmpty()) {
                    val response: CreateChannelResponse? =
                        Gson().fromJson(event.data, CreateChannelResponse::class.java)

                    if (response?.data?.channel?.name != null) {
                        subscribeMessageChannel(response?.data?.channel?.name!!)
                    }

                }
            }
        } catch (e: IllegalArgumentException) {
            Log.e("Exception", e.message.toString())
        }
    }
    fun subscribeMessageChannel(channelName: String) {
        if (pusher != null) {
            Log.e("channel.name", channelName)
            channel = pusher!!.subscribePrivate("private-$channelName", newMessageListener, "new.message")
        }
    }
    val newMessageListener: PrivateChannelEventListener = object  : PrivateChannelEventListener {
        public  override fun onEvent(event: PusherEvent?) {
            if (event != null) {
                handleNewMessageEvent(event)
            }
        }

        public  override fun onAuthenticationFailure(
            message: String,
            e: java.lang.Exception
        ) {
        }
        public  override fun onSubscriptionSucceeded(s: String) {}
    }
    fun handleNewMessageEvent(event: PusherEvent) {

        try {
            if (event.eventName != null) {
                Log.e("event2", event.eventName.toString())
                if (event.eventName.equals("new.message")) {
                    Log.e("message event: ", event.data.toString())
                    if (event.data != null && event.data.isNotEmpty()) {
                        val chatResponse: CreateChannelResponse? = Gson().fromJson(event.data, CreateChannelResponse::class.java)
                        val newMsgFrom = chatResponse?.data?.from_user
                        Log.e("Message event2: ", newMsgFrom.toString())
                        runOnUiThread(Runnable {
                            if (newMsgCount.isNotEmpty()) {
                                // Move the sender to the top of the list and bump its unread count
                                for (i in 0 until newMsgKeys.size) {
                                    if (newMsgKeys[i] == chatResponse?.data?.from_user!!.toLong()) {
                                        var newMsgNo = newMsgCount[i]
                                        newMsgNo = newMsgNo.plus(1)
                                        val temp = teachersList[i]
                                        teachersList.removeAt(i)
                                        teachersList.add(0, temp)
                                        adapter?.notifyDataSetChanged()
                                        newMsgKeys.removeAt(i)
                                        newMsgCount.removeAt(i)
                                        newMsgCount.add(0, newMsgNo)
                                        newMsgKeys.add(0, chatResponse?.data?.from_user!!.toLong())
                                        break
                                    }
                                }
                            }
                        })
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            Log.e("Exception", e.message.toString())
        }
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE,findViewById(R.id.noResultView))
        findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE,findViewById(R.id.progressBar),findViewById(R.id.recyclerView))
        Util.setViewVisibility(View.VISIBLE,findViewById(R.id.noResultView))
    }


    override fun teachersListFetchSuccess(response: List<TeachersListResponse.Data>) {

        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        teachersList = response.toMutableList()
        if( teachersList.isNotEmpty()){
            for ( data in teachersList){
                newMsgCount.add(0)
                newMsgKeys.add(data.user_id!!)
            }
            Log.e("newMsg: ", newMsgCount.toString() )

            adapter = TeachersListAdapter(this,teachersList ,newMsgCount)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
        else{
            showNoResult()
        }
    }


    override fun teachersListFetchFailed() {
    }


}
