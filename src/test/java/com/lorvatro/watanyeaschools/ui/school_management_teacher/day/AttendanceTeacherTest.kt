/*
 * Robolectric tests of the teacher's attendance sheet, launched with periodIntent after a teacher
 * signs in. Helpers read each row as "name|code shown", choose a code in a row's spinner by its
 * label, save and wait for the toast and the reload, and render the server's stored attendance for
 * a date as colon-joined ids. Tests cover marks saved by a teacher and then seen by a parent on
 * the attendance screen, a group sheet that preloads stored codes and drops a mark set back to
 * "-", and a refused save that stores nothing and keeps the choices on screen.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.day

import android.os.Looper
import android.view.View
import android.widget.Spinner
import com.lorvatro.watanyeaschools.AppRule
import java.time.Duration
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.attendance.AttendanceActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.filter
import com.lorvatro.watanyeaschools.ui.school_management_system.list
import com.lorvatro.watanyeaschools.ui.school_management_system.open
import com.lorvatro.watanyeaschools.ui.school_management_system.row
import com.lorvatro.watanyeaschools.ui.school_management_system.rows
import com.lorvatro.watanyeaschools.ui.school_management_system.text
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance.AttendanceTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import schoolserver.obj

@RunWith(RobolectricTestRunner::class)
class AttendanceTeacherTest {
    @get:Rule
    val app = AppRule()

    private fun sheet(date: String, period: Int, groupId: Long? = null): AttendanceTeacherActivity {
        app.signInTeacher()
        val a = app.launch(AttendanceTeacherActivity::class.java, periodIntent(AttendanceTeacherActivity::class.java, date, period, groupId)).get()
        // Returns only after app.rows has been called for the two students, so callers can read
        // rows right away.
        app.rows(a, 2)
        return a
    }

    private fun spinner(a: AttendanceTeacherActivity, i: Int) = a.list().row(i).findViewById<Spinner>(R.id.codeSpinner)

    /** Each row as "student|code shown". */
    private fun marks(a: AttendanceTeacherActivity) = (0 until a.list().adapter!!.itemCount).map { "${a.list().row(it).text(R.id.studentNameTV)}|${spinner(a, it).selectedItem}" }

    private fun pick(a: AttendanceTeacherActivity, i: Int, code: String) = spinner(a, i).let { s ->
        s.setSelection((0 until s.adapter.count).first { s.adapter.getItem(it) == code })
        // Idling the main looper lets the spinner's selection reach its listener before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun save(a: AttendanceTeacherActivity) = a.findViewById<View>(R.id.saveBtn).performClick()

    /** Saves, waits for the server's message and for the list to reload. */
    private fun saved(a: AttendanceTeacherActivity) {
        save(a)
        app.waitUntil("saved") { ShadowToast.getTextOfLatestToast() == "Attendance saved." }
        // Waiting for progressBar to hide makes later reads use the reloaded list rather than the
        // rows from before saving.
        app.waitUntil("reloaded list") { !a.findViewById<View>(R.id.progressBar).isShown }
    }

    /** The stored marks of a date as "student:period:subject:teacher:code". */
    private fun stored(date: String) = app.server.store.rows("attendance").filter { it["date"].asString == date }
        .map { listOf("student_id", "period_id", "subject_id", "teacher_id", "attendance_code_id").joinToString(":") { k -> it[k].asString } }

    @Test
    fun teacherTakesAttendanceAndTheParentSeesTheMark() {
        val a = sheet("2025-01-12", 1)
        assertEquals("Primary - Grade 3 / Mathematics  2025-01-12", a.text(R.id.infoTV))
        assertEquals(listOf("Omar Haddad|-", "Yara Mansour|-"), marks(a))
        pick(a, 0, "Absent")
        pick(a, 1, "Present")
        saved(a)
        assertEquals(listOf("Omar Haddad|Absent", "Yara Mansour|Present"), marks(a))
        // Traced: student 101, period 1, subject 1, teacher 7 with code 2 as "Absent" was picked;
        // student 103 gets code 1 for "Present".
        assertEquals(listOf("101:1:1:7:2", "103:1:1:7:1"), stored("2025-01-12"))

        app.signInParent()
        val p = app.open(AttendanceActivity::class.java, 101)
        app.waitUntil("days") { p.list(R.id.daysRecyclerView).adapter?.itemCount == 5 }
        filter(p, date = "2025-01-12")
        app.rows(p, 2)
        assertEquals("Absent", p.list().row(0).text(R.id.attendantTV))
    }

    @Test
    fun groupSheetShowsStoredCodesAndAStudentLeftWithoutCodeLosesTheMark() {
        // A stored Late mark (code 3) for student 103 in period 3 exists before the sheet opens,
        // so the group sheet must show it preselected.
        app.server.store.insert("attendance", obj("student_id" to 103, "date" to "2025-01-06", "period_id" to 3, "subject_id" to 1, "teacher_id" to 7, "attendance_code_id" to 3))
        val a = sheet("2025-01-06", 3, groupId = 1)
        assertEquals(listOf("Omar Haddad|Present", "Yara Mansour|Late"), marks(a))
        assertEquals(listOf("-", "Present", "Absent", "Late"), spinner(a, 0).let { s -> (0 until s.adapter.count).map { s.adapter.getItem(it) } })
        pick(a, 0, "-")
        saved(a)
        assertEquals(listOf("Omar Haddad|-", "Yara Mansour|Late"), marks(a))
        // Student 101's period 3 mark is gone after choosing "-", the row from a different period,
        // subject and teacher stays, and the seeded Late mark is kept.
        assertEquals(listOf("101:1:2:8:2", "103:3:1:7:3"), stored("2025-01-06"))
    }

    @Test
    fun aRefusedSaveShowsTheServersReasonsAndStoresNothing() {
        val a = sheet("2025-01-12", 1)
        pick(a, 0, "Absent")
        // Moving student 103 to class 51 after the sheet loaded makes the server refuse the whole
        // save with a reason naming that student.
        app.server.store.find("students", 103)!!.addProperty("class_id", 51)
        save(a)
        app.waitUntil("refusal") { app.dialogMessage() != null }
        assertEquals("The given data was invalid. \n- Student 103 is not in this class or group.", app.dialogMessage())
        assertEquals(emptyList<String>(), stored("2025-01-12"))
        // The unsaved choice stays on screen after the refusal.
        assertEquals(listOf("Omar Haddad|Absent", "Yara Mansour|-"), marks(a))
    }
}
