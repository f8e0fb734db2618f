/*
 * Inflates the reminders layout, colours the status bar and sets the title. The back button closes
 * the screen, and no data or presenter is involved. attachBaseContext swaps in the context
 * returned by Util.setLocale before onCreate, so getString reads resources from that context.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.reminders

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_reminders.*

/**
 * The teacher's reminders screen: for now only its header.
 */
class RemindersActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminders)
        setStatusBarColor()

        titleTV?.text = getString(R.string.reminders)
        backBtn?.setOnClickListener { finish() }
    }
}
