/*
 * Shows the school management home screen: a three-column grid built by SchoolManagementAdapter
 * for one student id and school id pair. The logged-in user's type, read from
 * SharedPreferenceHelper, decides the flow. Type 1 gets a horizontal list of sons and starts on
 * the first one. Type 2 sees the first student's school with the sons list hidden. Picking a son
 * arrives as a SonsEventBus event, which rebuilds the grid adapter for that son. The activity
 * stays registered on the default EventBus from onCreate until onDestroy.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.event_bus.SonsEventBus
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.ui.notification.NotificationsActivity
import com.lorvatro.watanyeaschools.ui.profile.ProfileActivity
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SchoolManagementActivity : AppCompatActivity() {

    /**
     * Index into sons of the student last chosen through the event bus. It is 0 until an event
     * arrives.
     */
    var sonIndex: Int = 0
    /**
     * Filled only in the type 1 branch of onCreate and stays null for every other user type.
     */
    var sons: List<UserResponse.Student>? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var schoolAdapter: SchoolManagementAdapter? = null


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus stops holding and calling this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_school_management)

        setStatusBarColor(R.color.white)

        findViewById<TextView>(R.id._headerTV).setText(resources.getString(R.string.school_management_system));

        findViewById<ImageView>(R.id.paymentBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the payment page in a browser. The URL is fixed and does not depend on the
                // selected son or school.
                Util.openInBrowser(this@SchoolManagementActivity, "https://pay.example/school/AccountList.aspx?sid=128")
            }
        })

        findViewById<ImageButton>(R.id.notificationBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SchoolManagementActivity, NotificationsActivity::class.java))
            }
        })

        findViewById<View>(R.id.logoLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SchoolManagementActivity, ProfileActivity::class.java))
            }
        })

        // Lays the grid out three columns per row. The decoration spacing comes from a dimension
        // resource, and toInt truncates the float pixel value.
        val layoutManager = GridLayoutManager(this, 3);
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            RecyclerViewItemDecoration(
                resources.getDimension(R.dimen._5_10dp).toInt(), RecyclerViewItemDecoration.GRID
            )
        )

        findViewById<TextView>(R.id.userNameTV).setText(
            SharedPreferenceHelper.getUserData()?.user?.name
        )
        // Users of any type other than 1 or 2 get no grid adapter, so the grid stays empty.
        if (SharedPreferenceHelper.getUserData()?.user?.type == 1) {
            // the user picks one of the sons, whose school is displayed below
            sons = SharedPreferenceHelper.getUserData()?.students
            // A null or empty students list also leaves the grid without an adapter. Otherwise the
            // first son's id and school id seed the grid, and the !! throws if the school or its
            // id is null.
            if (!sons.isNullOrEmpty()) {
                val sonsAdapter = SonsAdapter(this@SchoolManagementActivity, sons!!)

                findViewById<RecyclerView>(R.id.sonsRecyclerView).adapter = sonsAdapter
                val linearLayoutManager =
                    LinearLayoutManager(this@SchoolManagementActivity, RecyclerView.HORIZONTAL, false)
                findViewById<RecyclerView>(R.id.sonsRecyclerView).layoutManager = linearLayoutManager

                schoolAdapter = SchoolManagementAdapter(
                    this@SchoolManagementActivity,
                    sons!![0].id!!, sons!![0].school?.id!!
                )
                findViewById<RecyclerView>(R.id.recyclerView).adapter = schoolAdapter
            }

        }
        // This branch expects students to be non-null and to have at least one entry whose id and
        // school id are non-null. Otherwise the !! or the index access throws.
        if (SharedPreferenceHelper.getUserData()?.user?.type == 2) {
            // no sons list: the first student's school is shown directly
            findViewById<RecyclerView>(R.id.sonsRecyclerView).visibility = View.GONE

            val studentId = SharedPreferenceHelper.getUserData()?.students!![0].id!!
            val schoolId = SharedPreferenceHelper.getUserData()?.students!![0].school?.id!!

            schoolAdapter = SchoolManagementAdapter(
                this@SchoolManagementActivity,
                studentId,
                schoolId
            )

            findViewById<RecyclerView>(R.id.recyclerView).adapter = schoolAdapter
        }

    }


    /**
     * Runs on the main thread, so the RecyclerView can be updated directly. It relies on sons
     * having been filled by the type 1 branch and on obj.sonIndex lying within its bounds. For
     * example, index 2 needs at least three sons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectedSonUpdated(obj: SonsEventBus) {
        sonIndex = obj.sonIndex
        Log.e("EventBus_CreateGroup", "${obj.sonIndex} - ${sons!![obj.sonIndex].id} - ${sons!![obj.sonIndex].yearLevel?.id} - ${sons!![obj.sonIndex].school?.id!!}")


            // Sets a new adapter instead of changing the old one, so the grid reloads with the
            // chosen son's id and school id.
            schoolAdapter = SchoolManagementAdapter(
                this@SchoolManagementActivity,
                sons!![obj.sonIndex].id,
                sons!![obj.sonIndex].school?.id!!
            )
            findViewById<RecyclerView>(R.id.recyclerView).adapter = schoolAdapter

    }
}
