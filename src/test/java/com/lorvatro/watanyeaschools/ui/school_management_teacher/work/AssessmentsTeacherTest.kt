/*
 * Robolectric tests drive the teacher's assessments screens against the in-process server store
 * that AppRule holds: the list opened from the lesson-plan menu, the add and edit form, and the
 * offline retry view. Each test signs a teacher in, opens a screen, acts through its views and
 * dialogs, then checks both the rendered cards and the rows in the store's assessments table. The
 * shown and stored helpers build the expected date text and find rows by title. save fills the
 * form in the order a teacher does and returns only after the form has finished. The seeded data
 * gives this period one row, "Fractions quiz", dated three days ago, among six assessments in
 * total.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.work

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.AssessmentsTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment.AddAssessmentActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import schoolserver.obj
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AssessmentsTeacherTest {
    @get:Rule
    val app = AppRule()

    /**
     * The English locale keeps the month name the same whatever the device locale is; shown(-3)
     * gives the date three days before today as day, full month name and four-digit year.
     */
    private fun shown(daysFromToday: Long) = LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH))

    /**
     * Returns null once the row is gone, which is how the tests prove that a delete reached the
     * store; with duplicate titles the first row the store yields wins.
     */
    private fun stored(title: String) = app.server.store.rows("assessments").firstOrNull { it["title"].asString == title }

    /**
     * The controller is returned too so that a test can call back() to come back to the list after
     * a form closes.
     */
    private fun list(): Pair<org.robolectric.android.controller.ActivityController<AssessmentsTeacherActivity>, AssessmentsTeacherActivity> {
        app.signInTeacher()
        val c = app.start<AssessmentsTeacherActivity>(app.fromMenu("Lesson plan", "Assessments"))
        return c to c.get()
    }

    /**
     * The tests compare each card as its fields joined by "|" in this order, for example
     * "Mathematics|<date>|Quiz|Fractions quiz|3-A".
     */
    private fun rows(a: AssessmentsTeacherActivity) = a.cards(R.id.subjectTV, R.id.dateTV, R.id.typeTV, R.id.titleTV, R.id.groupTV)

    /** Fills the form as the teacher does: title, the date from the picker, the type radio; then saves. */
    private fun save(form: AddAssessmentActivity, title: String, date: LocalDate, type: Int) {
        form.findViewById<EditText>(R.id.titleET).setText(title)
        // The button opens a DatePickerDialog, and its updateDate takes a zero-based month, so a
        // LocalDate whose monthValue is 3 is passed as 2.
        form.click(R.id.dateBtn)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(date.year, date.monthValue - 1, date.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main-thread tasks that the picker's OK click posted, so the chosen date is in
        // the form before the type is picked and the form is saved.
        shadowOf(Looper.getMainLooper()).idle()
        form.click(type)
        form.click(R.id.addBtn)
        // The form finishes only after the server answers, so the toast check is valid only once
        // this wait is over.
        app.waitUntil("saved") { form.isFinishing }
        assertEquals("Completed successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePeriodsAssessmentsShowWithTheirDetailsAndOneIsDeletedAfterConfirming() {
        val (_, a) = list()
        app.rows(a, 1)
        assertEquals(listOf("Mathematics|${shown(-3)}|Quiz|Fractions quiz|3-A"), rows(a))
        a.click(0, R.id.viewBtn)
        // The view dialog lists subject, class, title, date, period and type, in that order.
        assertEquals(listOf("Mathematics", "3-A", "Fractions quiz", shown(-3), "1", "Quiz"),
            listOf(R.id.subjectTV, R.id.classTV, R.id.titleTV, R.id.dateTV, R.id.periodTV, R.id.typeTV).map { dialogText(it) })
        ShadowDialog.getLatestDialog().dismiss()

        a.click(0, R.id.deleteBtn)
        assertEquals(a.getString(R.string.want_delete_assessment), dialogText(R.id.msg2TV))
        tapInDialog(R.id.agreeBtn)
        app.waitUntil("row removed") { a.list().adapter!!.itemCount == 0 }
        assertNull(stored("Fractions quiz"))
        // The other assessment with the same teacher and subject must survive, so the delete
        // removed only the row that was tapped.
        assertEquals("Math club challenge", app.server.store.rows("assessments").first { it["teacher_id"].asLong == 7L && it["subject_id"].asLong == 1L }["title"].asString)
    }

    @Test
    fun aRowThatMovedUpAfterADeleteDeletesItsOwnAssessment() {
        // Dated one and two days ago, these sort above the three-day-old fixture row: B, then C,
        // then Fractions quiz.
        listOf("Quiz B" to 1L, "Quiz C" to 2L).forEach { (title, ago) -> app.server.store.insert("assessments", obj("teacher_id" to 7, "subject_id" to 1,
            "class_id" to 31, "period_id" to 1, "title" to title, "type" to 2, "date" to LocalDate.now().minusDays(ago).toString())) }
        val (_, a) = list()
        app.rows(a, 3)
        // Position 0 is deleted twice. After B goes, C moves up to position 0 and must delete C
        // itself, not the stale B. Waiting for 2 and then 1 rows keeps each click on the refreshed
        // list.
        repeat(2) {
            a.click(0, R.id.deleteBtn)
            tapInDialog(R.id.agreeBtn)
            app.rows(a, 2 - it)
        }
        assertEquals(listOf(null, null, "Fractions quiz"), listOf("Quiz B", "Quiz C", "Fractions quiz").map { stored(it)?.get("title")?.asString })
        assertEquals(listOf("Fractions quiz"), a.cards(R.id.titleTV))
    }

    @Test
    fun anAssessmentIsAddedThenEditedAndTheListShowsEachChange() {
        val (c, a) = list()
        app.rows(a, 1)
        a.click(R.id.addBtn)
        val add = app.start<AddAssessmentActivity>(app.awaitStarted(a)).get()
        assertEquals("Add assessment", add.text(R.id.titleTV))
        save(add, "Decimals test", LocalDate.now().plusDays(4), R.id.examRadio)
        val row = stored("Decimals test")!!
        // Teacher, subject, class and period come from the period the list was opened for;
        // group_id stays null for a class period, and the Exam radio is stored as type 3.
        assertEquals(obj("teacher_id" to 7, "subject_id" to 1, "class_id" to 31, "group_id" to null, "period_id" to 1, "type" to 3, "date" to LocalDate.now().plusDays(4).toString()),
            obj(*listOf("teacher_id", "subject_id", "class_id", "group_id", "period_id", "type", "date").map { it to row[it] }.toTypedArray()))
        // The parent-side assessment request for student 101 must now include the new title.
        assertTrue(app.parentGets(10, "assessment", "student_id" to "101").contains("\"title\":\"Decimals test\""))
        c.back()
        app.rows(a, 2)
        // The new row is four days ahead, so it sorts first, above the row dated three days ago.
        assertEquals("Mathematics|${shown(4)}|Exam|Decimals test|3-A", rows(a)[0])

        a.click(0, R.id.editBtn)
        val edit = app.start<AddAssessmentActivity>(app.awaitStarted(a)).get()
        // Unlike the list, the form's date button shows the ISO date.
        assertEquals(listOf("Edit assessment", "Decimals test", LocalDate.now().plusDays(4).toString()),
            listOf(R.id.titleTV, R.id.titleET, R.id.dateBtn).map { edit.text(it) })
        assertEquals(R.id.examRadio, edit.findViewById<RadioGroup>(R.id.typeGroup).checkedRadioButtonId)
        save(edit, "Decimals quiz", LocalDate.now().plusDays(5), R.id.quizeRadio)
        // The Quiz radio is stored as type 2.
        assertEquals(listOf("2", LocalDate.now().plusDays(5).toString()), listOf(row["type"].asString, row["date"].asString))
        c.back()
        // The list reloads asynchronously after back(), so the test polls until both rows show in
        // date order.
        app.waitUntil("edited row") { rows(a) == listOf("Mathematics|${shown(5)}|Quiz|Decimals quiz|3-A", "Mathematics|${shown(-3)}|Quiz|Fractions quiz|3-A") }
    }

    @Test
    fun emptyTitleAndDateShowTheirErrorsAndNothingIsSent() {
        app.signInTeacher()
        // The form is launched directly with operation "add", with no list before it.
        val form = app.launch(AddAssessmentActivity::class.java, period(AddAssessmentActivity::class.java).putExtra("operation", "add")).get()
        form.click(R.id.addBtn)
        assertEquals(listOf("This field is required", "This field is required"),
            listOf(R.id.titleET, R.id.dateBtn).map { form.findViewById<android.widget.TextView>(it).error?.toString() })
        assertEquals(form.getString(R.string.insert_correct_complete_data_continue), ShadowToast.getTextOfLatestToast())
        assertTrue(!form.isFinishing)
        // Six is the seeded count, so the invalid form sent nothing.
        assertEquals(6, app.server.store.rows("assessments").size)
    }

    @Test
    fun aGroupPeriodListsTheGroupsAssessmentsPageByPage() {
        // Eleven group assessments for period 3, dated 10 to 20 days ago; with the group's seeded
        // "Math club challenge" the group has 12.
        repeat(11) { app.server.store.insert("assessments", obj("teacher_id" to 7, "subject_id" to 1, "group_id" to 1, "period_id" to 3,
            "title" to "Puzzle $it", "type" to 1, "date" to LocalDate.now().minusDays(10L + it).toString())) }
        app.signInTeacher()
        val a = app.launch(AssessmentsTeacherActivity::class.java, period(AssessmentsTeacherActivity::class.java, group = true)).get()
        // The first page holds 10 rows. Bringing row 9 into view loads the rest, and all 12 are
        // expected newest first.
        app.rows(a, 10)
        a.list().row(9)
        app.rows(a, 12)
        assertEquals(listOf("Math club challenge") + (0..10).map { "Puzzle $it" }, a.cards(R.id.titleTV))
        assertEquals(View.GONE, a.findViewById<View>(R.id.noResultView).visibility)
    }

    @Test
    fun offlineListsShowTheRetryViewWhichReopensTheScreen() {
        app.signInTeacher()
        // This is set after sign-in so that sign-in still reaches the server. It points each later
        // list request at a local endpoint where no server answers.
        System.setProperty("sms.api.url", "http://127.0.0.1:1/api/v1/")
        val screens = listOf(AssessmentsTeacherActivity::class.java, MeritsTeacherActivity::class.java, ExtraResourcesTeacherActivity::class.java)
            .map { app.launch(it, period(it)).get() }
        // Each screen has to settle on its no-internet view with the progress bar hidden.
        screens.forEach { s -> app.waitUntil("offline ${s.localClassName}") { s.findViewById<View>(R.id.noInternetView).isShown && !s.findViewById<View>(R.id.progressBar).isShown } }
        screens[0].click(R.id.noInternetBtn)
        assertTrue(screens[0].isFinishing)
        // Retry finishes the screen and starts it again with the same intent.
        assertEquals(screens[0].intent, app.nextStarted(screens[0]))
    }
}
