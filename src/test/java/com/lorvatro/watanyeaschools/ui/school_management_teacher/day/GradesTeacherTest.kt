/*
 * Robolectric tests of the teacher's grade book, opened with periodIntent for period 1 on a fixed
 * date. Students sit in an ExpandableListView, and expanding one shows a nested
 * GradeBookColumnExpandableList. Each column header there reads "name (due date, weight)|total",
 * and expanding a column shows its grade cells in a RecyclerView ending in a "+" cell for adding.
 * Helpers expand these levels with the main looper idled between steps, collect texts by walking
 * the view tree, type a value into the cell's dialog and list the server's stored grades. Tests
 * cover adding and editing, a student new to the book, name search with the column filter, a full
 * column and a group period without a grade book.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.day

import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.row
import com.lorvatro.watanyeaschools.ui.school_management_system.text
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.GradeBookColumnExpandableList
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.GradesTeacherActivity
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import schoolserver.obj

@RunWith(RobolectricTestRunner::class)
class GradesTeacherTest {
    @get:Rule
    val app = AppRule()

    /**
     * The expected header dates are computed from today: Quizzes and Homework end 30 days ahead
     * and Final exam 60 days ahead.
     */
    private val end = LocalDate.now().plusDays(30)

    private fun book(groupId: Long? = null, students: Int = 2): GradesTeacherActivity {
        app.signInTeacher()
        val a = app.launch(GradesTeacherActivity::class.java, periodIntent(GradesTeacherActivity::class.java, "2025-01-12", 1, groupId)).get()
        // For a group period no student count is awaited, because that case ends in a dialog that
        // the caller waits for.
        if (groupId == null) app.waitUntil("grade book") { a.text(R.id.studentCountTV) == "Students ($students)" }
        return a
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun students(a: GradesTeacherActivity) = a.findViewById<ExpandableListView>(R.id.expandableListView)

    private fun texts(v: View, id: Int) = v.all<TextView>().filter { it.id == id }.map { it.text.toString() }

    /** Opens a student and one of the columns; answers "column header|total" of each column shown, and the open column's cells. */
    private fun open(a: GradesTeacherActivity, student: Int, column: Int): Pair<List<String>, RecyclerView> {
        students(a).expandGroup(student)
        idle()
        // single() throws unless exactly one nested column list is in the view tree.
        students(a).all<GradeBookColumnExpandableList>().single().expandGroup(column)
        idle()
        val columns = students(a).all<GradeBookColumnExpandableList>().single()
        // Only children holding columnNameTV count as column headers, so grade cells are not taken
        // for columns.
        return (0 until columns.childCount).map { columns.getChildAt(it) }.filter { it.findViewById<View>(R.id.columnNameTV) != null }
            .map { "${it.text(R.id.columnNameTV)}|${it.text(R.id.gradeTV)}" } to columns.all<RecyclerView>().single()
    }

    private fun cells(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { rv.row(it).text(R.id.gradeValueTV) }

    /** Taps a cell and saves the value in the grade dialog. */
    private fun enter(rv: RecyclerView, cell: Int, value: String) {
        rv.row(cell).performClick()
        // The tap is expected to open an AlertDialog with exactly one EditText, and its positive
        // button saves.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.all<EditText>().single().setText(value)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Grades written by the screen come back as "6.0" and seeded ones as "9", which the expected
     * strings keep.
     */
    private fun stored() = app.server.store.rows("grades").map { "${it["id"]}:${it["grade_book_student_id"]}:${it["column_id"]}:${it["student_id"]}:${it["grade"]}" }

    @Test
    fun teacherAddsAndEditsAGrade() {
        val a = book()
        assertEquals(listOf("Omar Haddad", "Yara Mansour"), texts(a.window.decorView, R.id.studentNameTV))
        var (columns, quizzes) = open(a, 0, 0)
        // The Quizzes total 17.5 is 8.5 + 9.0, the two existing cells, and after adding 7 it
        // becomes 24.5.
        assertEquals(listOf("Quizzes  ($end  , 40%)|17.5", "Homework  ($end  , 20%)|0.0", "Final exam  (${end.plusDays(30)}  , 40%)|0.0"), columns)
        assertEquals(listOf("8.5", "9.0", "+"), cells(quizzes))

        // Index 2 is the "+" cell, so this adds a grade rather than editing one.
        enter(quizzes, 2, "7")
        app.waitUntil("added") { ShadowToast.getTextOfLatestToast() == "Grade added successfully" }
        open(a, 0, 0).let { (c, rv) -> columns = c; quizzes = rv }
        assertEquals("Quizzes  ($end  , 40%)|24.5", columns[0])
        assertEquals(listOf("8.5", "9.0", "7.0"), cells(quizzes))

        // Cell 0 already holds a grade, so this edits it: stored row 1 changes to 6.0 while the
        // added grade is row 4.
        enter(quizzes, 0, "6")
        app.waitUntil("edited") { ShadowToast.getTextOfLatestToast() == "Edit done successfully" }
        assertEquals(listOf("6.0", "9.0", "7.0"), cells(open(a, 0, 0).second))
        assertEquals(listOf("1:1:1:101:6.0", "2:1:1:101:9", "3:2:2:103:7", "4:1:1:101:7.0"), stored())
    }

    @Test
    fun aStudentNewToTheBookGetsAGradeAndEachColumnShowsItsOwnTotal() {
        // The new student is in class 31 at year level 3 but has no grade book entry yet, so the
        // book must show three students.
        app.server.store.insert("students", obj("name" to "Zaid Karam", "school_id" to 1, "year_level_id" to 3, "class_id" to 31))
        val a = book(students = 3)
        // Student index 2, column 1 (Homework); its only cell, at index 0, is the "+" cell.
        enter(open(a, 2, 1).second, 0, "7")
        app.waitUntil("added") { ShadowToast.getTextOfLatestToast() == "Grade added successfully" }
        // Only the Homework header shows 7.0 for this student, so each column totals its own
        // grades.
        assertEquals(listOf("Quizzes  ($end  , 40%)|0.0", "Homework  ($end  , 20%)|7.0", "Final exam  (${end.plusDays(30)}  , 40%)|0.0"), open(a, 2, 0).first)
    }

    @Test
    fun searchByNameAndTheColumnFilterKeepsEveryColumnForTheNextFilter() {
        val a = book()
        a.findViewById<EditText>(R.id.searchET).setText("yar")
        idle()
        assertEquals("Students (1)", a.text(R.id.studentCountTV))
        assertEquals(listOf("Yara Mansour"), texts(a.window.decorView, R.id.studentNameTV))
        a.findViewById<EditText>(R.id.searchET).setText("zz")
        idle()
        assertEquals("Students (0)", a.text(R.id.studentCountTV))
        assertEquals(emptyList<String>(), texts(a.window.decorView, R.id.studentNameTV))
        // The count is checked straight after clearing, with no idle.
        a.findViewById<EditText>(R.id.searchET).setText("")
        assertEquals("Students (2)", a.text(R.id.studentCountTV))

        // Homework is filtered first and then Quizzes, and each time the dialog must still offer
        // all three columns, so a filter does not narrow the next one's choices.
        for ((pick, shown) in listOf(1 to "Homework  ($end  , 20%)|0.0", 0 to "Quizzes  ($end  , 40%)|17.5")) {
            a.findViewById<View>(R.id.filterBtn).performClick()
            val columns = ShadowDialog.getLatestDialog().findViewById<AutoCompleteTextView>(R.id.columnATV)
            assertEquals(listOf("Quizzes", "Homework", "Final exam"), (0 until columns.adapter.count).map { columns.adapter.getItem(it).toString() })
            // The listener is called directly with position and id both equal to pick, as a tap on
            // that dropdown entry would.
            columns.onItemClickListener.onItemClick(null, columns, pick, pick.toLong())
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.filterGradesBtn).performClick()
            assertEquals(listOf(shown), open(a, 0, 0).first)
        }
    }

    @Test
    fun aFullColumnRefusesAGradeAndAPeriodWithoutGradeBookSaysSo() {
        val a = book()
        val exam = open(a, 0, 2).second
        assertEquals(listOf("+"), cells(exam))
        // A grade put straight into the store after the column was shown fills Final exam's one
        // slot, so the screen, still showing "+", gets a refusal.
        app.server.store.insert("grades", obj("grade_book_id" to 1, "grade_book_student_id" to 1, "column_id" to 3, "student_id" to 101, "marking_period_id" to 2, "grade" to 10))
        enter(exam, 0, "7")
        app.waitUntil("refusal") { app.dialogMessage() != null }
        assertEquals("The given data was invalid. \n- Final exam takes at most 1 grades.", app.dialogMessage())
        // Reopening the column still shows only the "+" cell.
        assertEquals(listOf("+"), cells(open(a, 0, 2).second))

        // A group period has no grade book here, which the screen reports in a dialog.
        book(groupId = 1)
        app.waitUntil("no grade book") { app.dialogMessage() == "There is no grade book for this subject and class." }
    }
}
