/*
 * Robolectric tests of the teacher's period menu, launched with a "type" extra that decides which
 * tiles it offers. tiles taps each row in turn and renders the intent that each tap started
 * through screenOf, so the expected strings fix both the target screen and every extra passed on.
 * One test covers the teacher home menu, which has no back button and has working chat and
 * reminders buttons. The other covers the timetable period menu and the lesson plan menu it opens,
 * both forwarding the period's extras.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.day

import android.content.Intent
import android.view.View
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.list
import com.lorvatro.watanyeaschools.ui.school_management_system.row
import com.lorvatro.watanyeaschools.ui.school_management_system.text
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PeriodOptionsTest {
    @get:Rule
    val app = AppRule()

    private fun menu(intent: Intent) = app.launch(PeriodOptionsActivity::class.java, intent).get()

    /** Each tile as "title > screen extras", by tapping it. */
    private fun tiles(a: PeriodOptionsActivity) = a.list().let { rv ->
        (0 until rv.adapter!!.itemCount).map { i -> rv.row(i).let { it.performClick(); "${it.text(R.id.titleTV)} > ${screenOf(shadowOf(a).nextStartedActivity)}" } }
    }

    @Test
    fun teacherHomeOffersTimetableHomeworkChatAndRemindersWithoutBack() {
        app.signInTeacher()
        val home = menu(Intent(RuntimeEnvironment.getApplication(), PeriodOptionsActivity::class.java).putExtra("type", "teacherHome"))
        assertEquals("Teacher home", home.text(R.id.titleTV))
        assertEquals(View.GONE, home.findViewById<View>(R.id.backBtn).visibility)
        assertEquals(listOf("Timetable > TimeTableActivity", "Homework > HomeworkTeacherActivity"), tiles(home))
        home.findViewById<View>(R.id.chatBtn).performClick()
        assertEquals("ParentsListActivity", screenOf(shadowOf(home).nextStartedActivity))
        home.findViewById<View>(R.id.remindersBtn).performClick()
        assertEquals("RemindersActivity", screenOf(shadowOf(home).nextStartedActivity))
    }

    @Test
    fun periodMenuAndItsLessonPlanMenuPassThePeriodOn() {
        app.signInTeacher()
        val period = periodIntent(PeriodOptionsActivity::class.java, "2025-01-12", 3, groupId = 1).putExtra("type", "timetable")
        val a = menu(period)
        assertEquals("Primary - Grade 3 / Mathematics", a.text(R.id.titleTV))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.backBtn).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.chatBtn).visibility)
        // periodIntent with a groupId puts no class, so the class extra is null and class_group is
        // 1; keys appear sorted, as screenOf prints them.
        val extras = " class=null class_group=1 date=2025-01-12 groupId=1 periodId=3 subject=Mathematics"
        val level = " yearLevel=$grade3"
        // The lesson plan tile reopens this same activity with type=lessonPlan and the same period
        // extras.
        assertEquals(listOf("Attendance > AttendanceTeacherActivity$extras$level", "Lesson plan > PeriodOptionsActivity$extras type=lessonPlan$level",
            "Merits > MeritsTeacherActivity$extras$level", "Grades > GradesTeacherActivity$extras$level"), tiles(a))

        a.list().row(1).performClick()
        // The intent started by the lesson plan tile is launched directly to check the second
        // menu.
        val lessonPlan = menu(shadowOf(a).nextStartedActivity)
        assertEquals("Lesson plan", lessonPlan.text(R.id.titleTV))
        assertEquals(listOf("Plans > PlansActivity$extras$level", "Extra resources > ExtraResourcesTeacherActivity$extras$level",
            "Assessments > AssessmentsTeacherActivity$extras$level"), tiles(lessonPlan))
    }
}
