/*
 * Shows a notifications header with a back button that finishes this screen, then at once starts
 * NotificationsActivity above it, so the list opens and pressing back returns here.
 */
package com.lorvatro.watanyeaschools.ui.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.Util

class NotificationSettingActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)
        findViewById<TextView>(R.id.headerTV).text=getString(R.string.notifications)
        findViewById<ImageButton>(R.id.backBtn).setOnClickListener { finish() }

        // Runs on each onCreate, so recreating this activity starts the list screen again.
        startActivity(Intent(this,NotificationsActivity::class.java))
    }
}
