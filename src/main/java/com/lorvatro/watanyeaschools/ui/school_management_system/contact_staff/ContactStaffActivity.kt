/*
 * Shows the contact-staff screen with a header, a back button and two actions. The chat action
 * opens the teachers list and forwards the student id taken from the launching intent. The
 * complaint action opens the complaint screen with no extras. The base context is replaced by the
 * one `Util.setLocale` returns, so every resource lookup in this screen goes through that context.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list.TeachersListActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint.SendComplaintActivity
import com.lorvatro.watanyeaschools.utils.Util

class ContactStaffActivity : AppCompatActivity() {
    /**
     * The wrapped context must be handed to super here, before `onCreate`, so that
     * `setContentView` and `getString` already resolve through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_staff)

        val headerText = findViewById<TextView>(R.id.headerTV)
        // The header view comes from a shared layout id, so each screen sets its own title text.
        headerText.text = getString(R.string.contact_staff)

        val backBtn = findViewById<ImageButton>(R.id.backBtn)
        backBtn.setOnClickListener {
            finish()
        }

        val chatBtn = findViewById<MaterialButton>(R.id.chatBtn)
        chatBtn.setOnClickListener {

            // `Bundle.getLong` gives 0 when the extras exist but lack "STUDENT_ID", and `sid` is
            // null only when there are no extras at all; in that case the `!!` below throws when
            // the button is tapped.
            val sid: Long? = intent?.extras?.getLong("STUDENT_ID")


            // Inside `apply`, the new local `intent` shadows the activity's own intent, which is
            // why `sid` is read beforehand.
            val intent = Intent(this@ContactStaffActivity, TeachersListActivity::class.java).apply {
                putExtra("STUDENT_ID", sid!!)
            }
            startActivity(intent)
        }

        val complaintBtn = findViewById<MaterialButton>(R.id.complaintBtn)
        complaintBtn.setOnClickListener {
            // The complaint screen is opened without the student id.
            val intent =
                Intent(this@ContactStaffActivity, SendComplaintActivity::class.java)
            startActivity(intent)
        }
    }
}
