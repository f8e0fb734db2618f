/*
 * Checks the parent and student home: the children strip, the grid of feature tiles and the header
 * buttons, by tapping each one and reading the intent Robolectric records. tiles and strip flatten
 * the lists into strings so a single assertEquals compares the whole screen, and expected builds
 * the tile list a given student id should produce. Robolectric's nextStartedActivity removes the
 * intent it returns, so tiles reads each tile's intent right after tapping it.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system

import android.content.Intent
import android.view.View
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.notification.NotificationsActivity
import com.lorvatro.watanyeaschools.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val app = AppRule()

    private fun home() = app.launch(SchoolManagementActivity::class.java).get()

    /**
     * Gives the class's simple name plus its extras as " key=value" sorted by key; for example an
     * intent for AttendanceActivity with STUDENT_ID 101 becomes "AttendanceActivity
     * STUDENT_ID=101", and with no extras the suffix is empty.
     */
    private fun target(i: Intent?) = i!!.component!!.shortClassName.substringAfterLast('.') +
        i.extras?.keySet()?.sorted()?.joinToString("") { " $it=${i.extras!!.get(it)}" }.orEmpty()

    /** Each tile as "title > screen extras", by tapping it. */
    private fun tiles(home: SchoolManagementActivity) = home.list().let { rv ->
        (0 until rv.adapter!!.itemCount).map { i -> rv.row(i).let { it.performClick(); "${it.text(R.id.titleTV)} > ${target(shadowOf(home).nextStartedActivity)}" } }
    }

    /**
     * Tiles in screen order; listOfNotNull drops the contact tile when contact is false, leaving
     * nine entries. The merits tile carries STUDENT rather than STUDENT_ID, and announcements
     * carry schoolId instead of the student.
     */
    private fun expected(home: SchoolManagementActivity, student: Long, contact: Boolean = true) = listOfNotNull(
        "${home.getString(R.string._attendance_timetable)} > AttendanceActivity STUDENT_ID=$student",
        "${home.getString(R.string._announcements)} > SchoolAnnouncementsActivity schoolId=1",
        "${home.getString(R.string._contact_staff)} > ContactStaffActivity STUDENT_ID=$student".takeIf { contact },
        "${home.getString(R.string._extra_resources)} > ExtraResourcesActivity STUDENT_ID=$student",
        "${home.getString(R.string.assessments)} > AssessmentsActivity STUDENT_ID=$student",
        "${home.getString(R.string.merits)} > MeritActivity STUDENT=$student",
        "${home.getString(R.string._home_work)} > HomeWorkActivity STUDENT_ID=$student",
        "${home.getString(R.string._lesson_plan)} > LessonPlanActivity STUDENT_ID=$student",
        "${home.getString(R.string._disciplines)} > DisciplinesActivity STUDENT_ID=$student",
        "${home.getString(R.string._weekly_plan)} > WeeklyPlanActivity STUDENT_ID=$student")

    /** The children strip as "name (level / class)", the highlighted one marked with a star. */
    private fun strip(home: SchoolManagementActivity) = home.list(R.id.sonsRecyclerView).let { rv ->
        (0 until rv.adapter!!.itemCount).map { i -> rv.row(i).let { v ->
            "${v.text(R.id.titleTV)} (${v.text(R.id.yearLevelTV)})" + if (v.findViewById<View>(R.id.containerView).alpha == 1f) "*" else "" } }
    }

    @Test
    fun parentSwitchesChildAndEachTileOpensItsScreenForThatChild() {
        app.signInParent()
        val home = home()
        assertEquals("Sara Haddad", home.text(R.id.userNameTV))
        // The first child is highlighted on entry and the tiles carry that child's id.
        assertEquals(listOf("Omar (Grade 3 / 3-A)*", "Lina (Grade 5 / 5-B)"), strip(home))
        assertEquals(expected(home, 101), tiles(home))

        // Tapping the second child moves the star, and every tile then carries that child's id.
        home.list(R.id.sonsRecyclerView).row(1).performClick()
        assertEquals(listOf("Omar (Grade 3 / 3-A)", "Lina (Grade 5 / 5-B)*"), strip(home))
        assertEquals(expected(home, 102), tiles(home))
    }

    @Test
    fun studentGetsNoStripAndNoContactStaff() {
        app.signInStudent()
        val home = home()
        assertEquals("Lina Haddad", home.text(R.id.userNameTV))
        // A student gets no children strip.
        assertEquals(View.GONE, home.list(R.id.sonsRecyclerView).visibility)
        assertEquals(expected(home, 102, contact = false), tiles(home))
    }

    @Test
    fun studentWithoutYearLevelStillGetsHome() {
        // Removes the field from the server's student row before sign-in, so the session the home
        // reads lacks it.
        app.server.store.find("students", 102)!!.remove("year_level_id")
        app.signInStudent()
        // Nine tiles: the ten of expected minus contact staff, as for any student.
        assertEquals(9, home().list().adapter!!.itemCount)
    }

    @Test
    fun headerButtonsOpenPaymentNotificationsAndProfile() {
        app.signInParent()
        val home = home()
        home.findViewById<View>(R.id.paymentBtn).performClick()
        // The payment button opens a web address rather than an app screen.
        assertEquals("https://pay.example/school/AccountList.aspx?sid=128", browsed(home))
        home.findViewById<View>(R.id.notificationBtn).performClick()
        assertEquals(NotificationsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.logoLayout).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
