/*
 * Shows a grid of options for one teaching context, chosen by the "type" extra. It passes every
 * extra it receives to PeriodOptionsAdapter, which builds the option list and launches the next
 * screen. The activity itself only reads the intent and sets up the header and buttons. Its
 * "Lesson plan" option reopens this same activity with type "lessonPlan", so one task can hold two
 * instances of it.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.ParentsListActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.reminders.RemindersActivity
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_period_options.*

class PeriodOptionsActivity : AppCompatActivity() {

    // Wraps the base context with the locale from Util.setLocale before any resources load. The
    // titles set here and the strings the adapter compares against then come from the same
    // language.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_period_options)

        setStatusBarColor()


        // Three columns on a tablet, two otherwise; on a phone the four timetable options fill two
        // rows of two.
        val spanCount = if(Util.isTablet(this)) 3 else 2
        val gridlayoutManager = GridLayoutManager(this, spanCount)
        recyclerView?.layoutManager = gridlayoutManager
        recyclerView?.addItemDecoration(
            RecyclerViewItemDecoration(
                20,
                RecyclerViewItemDecoration.GRID
            )
        )

        val date = intent?.extras?.getString("date")
        val _class = intent?.extras?.getSerializable("class") as? Class
        val subject = intent?.extras?.getSerializable("subject") as? IdName
        val yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data
        // getInt and getLong return 0 for an absent key, so these values are null only when the
        // intent carries no extras at all.
        val periodId = intent?.extras?.getInt("periodId")


        // group properties
        val groupId = intent?.extras?.getLong("groupId")
        // A group id of 0, which is also what an absent key yields, is passed on to the adapter as
        // null.
        val _groupId = if(groupId == 0L) null else groupId
        val classGroup = intent?.extras?.getInt("class_group")

        val type = intent?.extras?.getString("type")

        // Any other type, including null, keeps the layout's own title and button visibility, and
        // the adapter falls back to its two-option list.
        if (type == "timetable") {
            titleTV?.text = yearLevel?.full_name + " / " +  subject?.name
        } else if (type == "lessonPlan") {
            titleTV?.text = getString(R.string.lesson_plan)
        } else if (type == "teacherHome") {
            titleTV?.text = getString(R.string.teacher_home)
            // On the home screen the chat button takes the place of the back button.
            chatBtn?.visibility = View.VISIBLE
            backBtn?.visibility = View.GONE
        }

        remindersBtn?.setOnClickListener {
            startActivity(Intent(this@PeriodOptionsActivity, RemindersActivity::class.java))
        }

        chatBtn?.setOnClickListener {
            startActivity(Intent(this@PeriodOptionsActivity, ParentsListActivity::class.java))
        }

        recyclerView?.adapter = PeriodOptionsAdapter(
            this@PeriodOptionsActivity,
            type,
            date,
            _class,
            _groupId,
            subject,
            yearLevel,
            periodId,
            classGroup
        )

        backBtn?.setOnClickListener {
            finish()
        }
    }
}
