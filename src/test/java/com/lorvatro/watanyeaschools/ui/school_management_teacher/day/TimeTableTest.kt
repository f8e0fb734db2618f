/*
 * Robolectric tests of the teacher's timetable, which shows day sections by date, each holding
 * rows of period slots. The lessons map holds the expected rows per day id, and dayId converts a
 * date's ISO weekday to that numbering. days reads each section keyed by the date at the end of
 * its title. describe renders a row as subject, class or level, time, group and join markers and
 * the colour marking today, tomorrow or yesterday. Tests cover the seven days around today and
 * opening a class period once, a group period with a meeting link and a group choice, and a
 * teacher with no lessons.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.day

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.browsed
import com.lorvatro.watanyeaschools.ui.school_management_system.row
import com.lorvatro.watanyeaschools.ui.school_management_system.shown
import com.lorvatro.watanyeaschools.ui.school_management_system.text
import com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable.TimeTableActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import schoolserver.obj

@RunWith(RobolectricTestRunner::class)
class TimeTableTest {
    @get:Rule
    val app = AppRule()

    private val today = LocalDate.now()

    /** t.nasser's lessons by day id (1 = Sunday ... 5 = Thursday) as the screen shows them. */
    private val lessons = mapOf(
        1 to listOf("Mathematics|3-A|08:00 to 08:45", "Science|5-B|09:40 to 10:25"),
        2 to listOf("Mathematics|Grade 3|09:40 to 10:25|group|join"),
        3 to listOf("Mathematics|3-A|08:00 to 08:45", "Science|5-B|09:40 to 10:25"),
        4 to listOf("Science|5-B|08:50 to 09:35"),
        5 to listOf("Mathematics|3-A|08:00 to 08:45"),
        6 to listOf("Mathematics|3-A|08:50 to 09:35"), 0 to listOf("Mathematics|3-A|08:50 to 09:35"))

    /**
     * ISO counts Monday = 1 to Sunday = 7, so Sunday gives (0 + 1) % 7 = 1, Thursday gives 5,
     * Friday gives 6 and Saturday gives (6 + 1) % 7 = 0.
     */
    private fun dayId(d: LocalDate) = (d.dayOfWeek.value % 7 + 1) % 7

    private fun timetable(): TimeTableActivity {
        app.signInTeacher()
        val a = app.launch(TimeTableActivity::class.java).get()
        // Waits for either day sections or the empty view, so the empty-timetable test can use the
        // same helper.
        app.waitUntil("timetable") { a.findViewById<LinearLayout>(R.id.daysLayout).childCount > 0 || a.findViewById<View>(R.id.noResultView).isShown }
        return a
    }

    /** Rows of each day section by date: the lists of its period slots, in order. */
    private fun days(a: TimeTableActivity): Map<String, List<View>> = a.findViewById<LinearLayout>(R.id.daysLayout).let { days ->
        (0 until days.childCount).map { days.getChildAt(it) as LinearLayout }.associate { day ->
            day.findViewById<TextView>(R.id.dayTV).text.toString().substringAfterLast(' ') to
                day.all<RecyclerView>().flatMap { rv -> (0 until rv.adapter!!.itemCount).map { rv.row(it) } }
        }
    }

    private fun describe(row: View, coloured: Boolean = true): String {
        // The colour is found by matching subjectNameTV's text colour against three resources; no
        // match gives null, which listOfNotNull drops.
        val colour = if (!coloured) null else mapOf(R.color.yellow_button to "today", R.color.colorPrimary to "tomorrow", R.color.blue_teacher to "yesterday")
            .entries.firstOrNull { ContextCompat.getColor(row.context, it.key) == row.findViewById<TextView>(R.id.subjectNameTV).currentTextColor }?.value
        return listOfNotNull(row.text(R.id.subjectNameTV), row.text(R.id.yearLevelTV), row.text(R.id.timeTV),
            "group".takeIf { row.shown(R.id.groupTV) }, "join".takeIf { row.shown(R.id.joinMeetingBtn) }, colour).joinToString("|")
    }

    /** The row of the given weekday (1 = Sunday) and the date it falls on. */
    private fun lesson(a: TimeTableActivity, day: Int, i: Int = 0): Pair<String, View> =
        days(a).entries.first { dayId(LocalDate.parse(it.key)) == day }.let { it.key to it.value[i] }

    @Test
    fun teacherSeesTheWeekAroundTodayAndOpensAClassPeriodOnce() {
        // Friday and Saturday lessons too, so that today, tomorrow and yesterday are always shown.
        for (day in listOf(6, 0)) {
            // Each day gets both a working_days row and a timetable row.
            app.server.store.table("working_days").add(obj("id" to day))
            app.server.store.insert("timetable", obj("day_id" to day, "period_id" to 2, "subject_id" to 1, "class_id" to 31, "teacher_id" to 7))
        }
        val a = timetable()
        val marks = mapOf(-1L to "|yesterday", 0L to "|today", 1L to "|tomorrow")
        // Seven dates from three days back to three ahead, each expected with its weekday's
        // lessons and a marker only at offsets -1, 0 and 1.
        val expected = (-3L..3L).map { today.plusDays(it) to it }
            .associate { (d, off) -> d.toString() to lessons[dayId(d)]!!.map { it + marks[off].orEmpty() } }
        assertEquals(expected, days(a).mapValues { (_, rows) -> rows.map { describe(it) } })

        val (sunday, maths) = lesson(a, 1)
        maths.performClick()
        assertEquals("PeriodOptionsActivity class=$class3A class_group=0 date=$sunday periodId=1 subject=Mathematics type=timetable yearLevel=$grade3",
            screenOf(shadowOf(a).nextStartedActivity))
        // A second null next intent shows the click started only one screen.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun groupPeriodAsksForTheGroupAndAPeriodWithBothOpensTheClassMenuOnce() {
        // Row 13 gains a group while keeping its class; below, the Thursday row is expected to
        // show the level and a group marker, yet still open the class menu.
        app.server.store.find("timetable", 13)!!.addProperty("group_id", 1)
        val a = timetable()
        val (monday, club) = lesson(a, 2)
        club.findViewById<View>(R.id.joinMeetingBtn).performClick()
        assertEquals("https://meet.school.example/math-club", browsed(a))

        club.performClick()
        // The group choice shows as a dialog only after the groups arrive, hence the wait.
        app.waitUntil("groups") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val groups = ShadowDialog.getLatestDialog().findViewById<AutoCompleteTextView>(R.id.columnATV)
        assertEquals(listOf("Math club"), (0 until groups.adapter.count).map { groups.adapter.getItem(it).toString() })
        // Choosing the group starts the menu with class_group=1 and groupId, and no class extra.
        groups.onItemClickListener.onItemClick(null, groups, 0, 0)
        assertEquals("PeriodOptionsActivity class_group=1 date=$monday groupId=1 periodId=3 subject=Mathematics type=timetable yearLevel=$grade3",
            screenOf(shadowOf(a).nextStartedActivity))

        val (thursday, both) = lesson(a, 5)
        // Colour is left out because whether Thursday is today, tomorrow or yesterday depends on
        // the run date.
        assertEquals("Mathematics|Grade 3|08:00 to 08:45|group", describe(both, coloured = false))
        both.performClick()
        assertEquals("PeriodOptionsActivity class=$class3A class_group=0 date=$thursday periodId=1 subject=Mathematics type=timetable yearLevel=$grade3",
            screenOf(shadowOf(a).nextStartedActivity))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun aTeacherWithoutLessonsGetsTheEmptyMessage() {
        // Deletes every timetable row of teacher 7, leaving the screen with only its empty
        // message.
        app.server.store.rows("timetable").filter { it["teacher_id"].asLong == 7L }.forEach { app.server.store.delete("timetable", it["id"].asLong) }
        val a = timetable()
        assertEquals("No timetable found", a.text(R.id.noResultMsg))
    }
}
