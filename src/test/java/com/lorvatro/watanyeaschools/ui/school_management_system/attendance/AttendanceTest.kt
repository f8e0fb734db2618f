/*
 * Drives the attendance screen under Robolectric against the app's test server. Each test signs in
 * a parent or a student, opens the screen for a student id and waits for the weekday chips. It
 * then uses the filter dialog to pick a date and an optional subject, and reads the screen back as
 * plain strings. chipNames renders the chips with the selected one in brackets, and periods joins
 * each row's six fields with "|", so an assertion compares a whole day at once. resetFilter
 * returns the screen to today's timetable.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import android.view.View
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.add
import com.lorvatro.watanyeaschools.ui.school_management_system.browsed
import com.lorvatro.watanyeaschools.ui.school_management_system.filter
import com.lorvatro.watanyeaschools.ui.school_management_system.list
import com.lorvatro.watanyeaschools.ui.school_management_system.open
import com.lorvatro.watanyeaschools.ui.school_management_system.row
import com.lorvatro.watanyeaschools.ui.school_management_system.rows
import com.lorvatro.watanyeaschools.ui.school_management_system.shown
import com.lorvatro.watanyeaschools.ui.school_management_system.text
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    @get:Rule
    val app = AppRule()

    /**
     * The chips are the rows of daysRecyclerView, one per working day, kept apart from the periods
     * list in recyclerView.
     */
    private fun chips(a: AttendanceActivity) = a.list(R.id.daysRecyclerView)

    /** Names of the chips, the selected one in brackets. */
    private fun chipNames(a: AttendanceActivity): List<String> = chips(a).let { rv ->
        (0 until rv.adapter!!.itemCount).map { i -> rv.row(i).let { if (it.shown(R.id.circleGreen)) "[${it.text(R.id.titleTV)}]" else it.text(R.id.titleTV) } }
    }

    /** Each row as "period|subject|teacher|time|room|status". */
    private fun periods(a: AttendanceActivity): List<String> = a.list().let { rv ->
        (0 until rv.adapter!!.itemCount).map { i -> rv.row(i).let { v ->
            listOf(R.id.periodValueTV, R.id.subjectTV, R.id.teacherTV, R.id.dateBtn, R.id.roomTV, R.id.attendantTV)
                .joinToString("|") { id -> if (v.shown(id)) v.text(id).replace("\n", " ") else "-" } } }
    }

    /**
     * Waits for exactly five chips, Sunday to Thursday, before returning, so a filter is never
     * applied to a week that has not loaded; a test that adds a working day must open the screen
     * and wait itself.
     */
    private fun screen(student: Long = 101): AttendanceActivity {
        val a = app.open(AttendanceActivity::class.java, student)
        app.waitUntil("days") { chips(a).adapter?.itemCount == 5 }
        return a
    }

    /**
     * The wait needs the list to hold exactly `rows` entries, so the count passed is part of what
     * the test checks.
     */
    private fun day(a: AttendanceActivity, date: String, rows: Int, subject: String? = null) {
        filter(a, subject, date)
        app.rows(a, rows)
    }

    /**
     * Builds the expected chip names with the chosen index in brackets: week(1) gives Sunday,
     * [Monday], Tuesday, Wednesday, Thursday, and week(null) brackets none.
     */
    private fun week(selected: Int?) = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday").mapIndexed { i, d -> if (i == selected) "[$d]" else d }

    /**
     * Opens the filter dialog and confirms it through agreeBtn, then waits for the progress bar to
     * go so today's periods have loaded.
     */
    private fun resetFilter(a: AttendanceActivity) {
        a.findViewById<View>(R.id.filterBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agreeBtn).performClick()
        app.waitUntil("today's periods") { !a.findViewById<View>(R.id.progressBar).isShown }
    }

    @Test
    fun parentSeesAbsencesTheWeekAndEachDaysPeriods() {
        app.signInParent()
        val a = screen()
        app.waitUntil("absence count") { a.text(R.id.absenceDaysTV) == "3 day(s)" }
        // dayOfWeek.value runs from Monday = 1 to Sunday = 7, so % 7 turns Sunday into 0 and
        // Monday into 1; on a Friday (5) or Saturday (6) no chip index matches and week() brackets
        // none.
        val today = LocalDate.now().dayOfWeek.value % 7 // 0 = Sunday ... 4 = Thursday
        assertEquals(week(today), chipNames(a))

        // 2025-01-05 is a Sunday, so filtering by that date also selects chip 0.
        day(a, "2025-01-05", 2)
        assertEquals(week(0), chipNames(a))
        assertEquals(listOf("AM Period|Subject: Mathematics|Teacher: Yousef Nasser|08:00 - 08:45|Room: Room 12|Present",
            "1 Period|Subject: Arabic|Teacher: Mona Saleh|08:50 - 09:35|Room: Room 12|Absent with excuse"), periods(a))
        // While a filter is active the header shows the filter title; after the reset below it
        // shows the timetable title again.
        assertEquals(a.getString(R.string.filter_attendance), a.text(R.id.headerTV))

        chips(a).row(1).performClick()
        // Monday also has two rows, so waiting on the row count would pass at once; the wait
        // watches for the first row's subject to change instead.
        app.waitUntil("Monday") { periods(a).firstOrNull()?.contains("Science") == true }
        assertEquals(listOf("AM Period|Subject: Science|Teacher: Mona Saleh|08:00 - 08:45|Room: Lab 1|Absent",
            "2 Period|Subject: Mathematics|Teacher: Yousef Nasser|09:40 - 10:25|Room: Room 5|Present"), periods(a))
        assertFalse("a parent gets no join button", a.list().row(1).shown(R.id.joinMeetingBtn))

        resetFilter(a)
        assertEquals(a.getString(R.string.attendance_timetable), a.text(R.id.headerTV))
        assertEquals(week(today), chipNames(a))

        // The subject filter keeps only that subject's period, and its excused absence row offers
        // the nurse button.
        day(a, "2025-01-05", 1, subject = "Arabic")
        val nurse = a.list().row(0)
        assertTrue(nurse.shown(R.id.nurseBtn))
        nurse.findViewById<View>(R.id.nurseBtn).performClick()
        // awaitStarted gives the intent the nurse button started; launching it yields the details
        // screen, whose eight text views are read in order.
        val details = app.launch(AttendanceDetailsActivity::class.java, app.awaitStarted(a)).get().window.decorView
        assertEquals(listOf("1 Period", "Subject: Arabic", "Teacher: Mona Saleh", "Room: Room 12", "Absent with excuse: Medical",
            "Fever in the morning", "Rest and plenty of fluids", "Parent called; picked up at 09:00"),
            listOf(R.id.periodTV, R.id.subjectTV, R.id.teacherTV, R.id.roomTV, R.id.attendantTV, R.id.descriptionTV, R.id.recomdationTV, R.id.actionTV).map { details.text(it) })
    }

    @Test
    fun studentJoinsTheOnlineLesson() {
        // Only timetable row 3 gets an event_url, so only that lesson's row should offer a join
        // button.
        app.server.store.find("timetable", 3)!!.addProperty("event_url", "https://meet.school.example/science-5b")
        app.signInStudent()
        val a = screen(102)
        day(a, "2025-01-05", 2)
        val science = a.list().row(0)
        assertTrue(science.shown(R.id.joinMeetingBtn))
        assertFalse(a.list().row(1).shown(R.id.joinMeetingBtn))
        science.findViewById<View>(R.id.joinMeetingBtn).performClick()
        assertEquals("https://meet.school.example/science-5b", browsed(a))
    }

    @Test
    fun eachCodeGetsItsOwnLabel() {
        app.signInParent()
        val a = screen()
        // 2025-01-07 is a Tuesday with a single period for student 101.
        day(a, "2025-01-07", 1)
        assertTrue(periods(a)[0].endsWith("|Leaving early"))
        val b = screen(102)
        day(b, "2025-01-05", 2)
        assertEquals(listOf("Late", "Present"), periods(b).map { it.substringAfterLast('|') })
    }

    @Test
    fun periodsAreShownInOrderAndPagedAcrossTheDay() {
        // A lesson added to the timetable later comes last from the server.
        app.server.store.insert("timetable", row("day_id" to 1, "period_id" to 2, "subject_id" to 1, "class_id" to 51, "teacher_id" to 8, "room" to "Room 20"))
        app.signInParent()
        val a = screen(102)
        // Three rows, even though the new lesson came last from the server, because the screen
        // lists periods in period order.
        day(a, "2025-01-05", 3)
        assertEquals(listOf("1 Period", "2 Period", "3 Period"), periods(a).map { it.substringBefore('|') })

        // Ten extra Monday lessons; the first page shows at least 10 rows, and scrolling to row 9
        // pulls in the rest, for 11 in all.
        app.add("timetable", 10) { row("day_id" to 2, "period_id" to 5, "subject_id" to 4, "class_id" to 51, "teacher_id" to 8, "room" to "Room ${it + 30}") }
        chips(a).row(1).performClick()
        app.waitUntil("first page") { a.list().adapter!!.itemCount >= 10 }
        a.list().row(9)
        app.rows(a, 11)
    }

    @Test
    fun aSaturdayOpensItsOwnWeekAndAMarkWithoutAPeriodShows() {
        // The school also works on Saturdays (day id 0), the first day of its week.
        app.server.store.table("working_days").let { days ->
            val rest = days.toList()
            // Empties the table in place rather than replacing it, so Saturday (id 0) can be added
            // first and the other days follow in their old order.
            while (days.size() > 0) days.remove(0)
            days.add(row("id" to 0, "name" to "Saturday"))
            rest.forEach { days.add(it) }
        }
        // A mark for the whole day, with no period.
        app.server.store.insert("attendance", row("student_id" to 101, "date" to "2025-01-04", "period_id" to null, "subject_id" to 1, "teacher_id" to 7, "attendance_code_id" to 2))
        app.signInParent()
        val a = app.open(AttendanceActivity::class.java, 101)
        // Six chips now, so screen() and its five-chip wait can't be used here.
        app.waitUntil("days") { chips(a).adapter?.itemCount == 6 }
        day(a, "2025-01-04", 1)
        assertEquals(listOf("[Saturday]") + week(null), chipNames(a))
        // A mark with a null period shows as "-1 Period", and its status is still read from the
        // row's last field.
        assertEquals(listOf("-1 Period", "Absent"), periods(a)[0].split('|').let { listOf(it.first(), it.last()) })
    }

    @Test
    fun aDayOffSelectsNoChip() {
        app.signInParent()
        val a = screen()
        day(a, "2025-01-05", 2)
        resetFilter(a)
        // 2025-01-10 is a Friday, which has no chip, so the list is empty and no chip may stay
        // selected from the earlier Sunday filter.
        filter(a, date = "2025-01-10")
        app.waitUntil("no result") { a.findViewById<View>(R.id.noResultView).visibility == View.VISIBLE }
        assertEquals(week(null), chipNames(a))
    }
}
