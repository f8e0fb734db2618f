/*
 * Exercises the teacher's homework screens under Robolectric against the in-process server that
 * AppRule provides, and checks both what the screens show and what ends up in the server's store.
 * The @Before hook signs in as a teacher before every test. Each test then launches the list, form
 * or details activity and drives it through the view and list helpers from the plans package.
 * Server replies arrive asynchronously, so every check that depends on one polls with waitUntil.
 * Rows seeded here share the store with the fixture homework (id 1, "Fractions worksheet"), so
 * list counts and positions include it.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.frames
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.scrollToEnd
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework.AddHomeworkActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.HomeworkDetailsTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.PendingHomeworkFragment
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import schoolserver.long
import schoolserver.longs
import schoolserver.obj
import schoolserver.str
import java.time.LocalDate

/** The teacher's homework: list with filters and paging, delete, add and edit, details and correction. */
@RunWith(RobolectricTestRunner::class)
class HomeworkTest {
    /**
     * As a JUnit rule it wraps every test and supplies that test's app, server and store.
     */
    @get:Rule
    val app = AppRule()

    /**
     * This is a getter, so each use reads the store of whatever server the rule holds at that
     * moment.
     */
    private val store get() = app.server.store
    /**
     * Gives the date n days from today as ISO text, the same form the store rows and the list
     * labels use; for example, day(-2) is two days ago.
     */
    private fun day(n: Long) = LocalDate.now().plusDays(n).toString()

    /**
     * Runs before every test, so every screen launched afterwards finds a teacher session.
     */
    @Before
    fun signIn() = app.signInTeacher()

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the screen
     * to make it reload.
     */
    private fun list(): ActivityController<HomeworkTeacherActivity> = app.launch(HomeworkTeacherActivity::class.java)
    /**
     * Gives the number of rows the list adapter holds right now; it throws if no adapter is set
     * yet.
     */
    private fun count(a: Activity) = a.rows().adapter!!.itemCount

    /**
     * Seeds a homework for teacher 7 straight into the store. The defaults are subject 1 and class
     * 31, the ids of math and class3A. The due date is always three days after publish, so
     * published = -10 means published ten days ago and due seven days ago.
     */
    private fun homework(title: String, subject: Long = 1, clazz: Long = 31, published: Long = -10) = store.insert("homework", obj("teacher_id" to 7,
        "subject_id" to subject, "class_id" to clazz, "title" to title, "publish_date" to day(published), "due_date" to day(published + 3)))

    /** Opens the form from the list: add, or edit of the first row. */
    private fun form(list: Activity, button: View): AddHomeworkActivity {
        // Waits for row 0 before clicking, so the list has loaded; for an edit, the button belongs
        // to that row.
        app.item(list.rows(), 0)
        button.performClick()
        // Launches the form with the intent the list just started, so the form gets the same
        // extras the app passes.
        return app.launch(AddHomeworkActivity::class.java, app.nextStarted(list)).get()
    }

    private fun fill(a: AddHomeworkActivity, title: String) {
        // The class options come from the server, so the test waits for both of them. The subject
        // list fills only after a class is picked, which is why the two waits come in this order.
        app.waitUntil("classes") { a.atv(R.id.classATV).adapter.count == 2 }
        a.atv(R.id.classATV).choose("3-A")
        app.waitUntil("subjects") { a.atv(R.id.subjectATV).adapter.count == 1 }
        a.atv(R.id.subjectATV).choose("Mathematics")
        a.type(R.id.titleET, title)
        // Each date button opens a picker that answerDate answers; the due date is set three days
        // after the publish date.
        a.view(R.id.publishDateBtn).performClick(); answerDate(LocalDate.now())
        a.view(R.id.dueDateBtn).performClick(); answerDate(LocalDate.now().plusDays(3))
    }

    @Test
    fun theHomeworkTileOpensTheTeachersHomeworkPageByPageAndOneIsDeleted() {
        // Item 1 of the teacherHome menu is the homework tile, and it must start the teacher's
        // homework list.
        val home = app.launch(PeriodOptionsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PeriodOptionsActivity::class.java).putExtra("type", "teacherHome")).get()
        app.item(home.rows(), 1).performClick()
        val started = app.nextStarted(home)!!
        assertEquals(HomeworkTeacherActivity::class.java.name, started.component!!.className)
        // Adds eleven rows published 10 to 20 days ago. With the fixture row the list then holds
        // 12, more than one page of 10. The newest row comes first, so "Drill 11" is last.
        repeat(11) { homework("Drill ${it + 1}", published = -10L - it) }
        val a = app.launch(HomeworkTeacherActivity::class.java, started).get()
        assertEquals(listOf("Fractions worksheet", "Mathematics", "3-A", "Published: ${day(-2)}", "Due: ${day(3)}"),
            app.item(a.rows(), 0).let { r -> listOf(R.id.titleTV, R.id.subjectTV, R.id.classTV, R.id.publishDateTV, R.id.dueDateTV).map { r.text(it) } })
        // Only the first page of 10 rows has loaded at this point.
        assertEquals(10, count(a))
        // Scrolling to the end asks for page 2, which brings the count to 12.
        scrollToEnd(a.rows())
        app.waitUntil("page 2") { count(a) == 12 }
        assertEquals("Drill 11", app.item(a.rows(), 11).text(R.id.titleTV))

        // Gives homework 1 a submission, so the delete also shows that the submission goes with
        // the homework.
        store.insert("homework_submissions", obj("homework_id" to 1, "student_id" to 101, "has_evaluate" to false))
        app.item(a.rows(), 0).click(R.id.deleteBtn)
        // Confirms the delete dialog.
        agree()
        app.waitUntil("deleted") { count(a) == 11 }
        // With the fixture homework gone, the newest row left is Drill 1.
        assertEquals("Drill 1", app.item(a.rows(), 0).text(R.id.titleTV))
        assertTrue(store.find("homework", 1) == null && store.rows("homework_submissions").none { it.long("homework_id") == 1L })
    }

    @Test
    fun aKeywordTypedFastClassAndSubjectNarrowTheList() {
        // A second homework in subject 2 and class 51 (5-B) gives two rows to filter.
        homework("Floating and sinking", subject = 2, clazz = 51)
        val a = list().get()
        app.waitUntil("two rows") { count(a) == 2 }
        "flo".forEach { a.findViewById<EditText>(R.id.searchET).append(it.toString()) }
        // Typing one character at a time sends the search while the text is still changing; the
        // test waits for a non-empty reply.
        app.waitUntil("a reply") { count(a) > 0 }
        assertEquals(listOf("Floating and sinking"), app.texts(a.rows(), R.id.titleTV))
        app.waitUntil("classes") { a.atv(R.id.classATV).adapter.count == 2 }
        // Keeping the keyword and picking 3-A leaves no match, because the only "flo" homework
        // belongs to 5-B.
        a.atv(R.id.classATV).choose("3-A")
        app.waitUntil("no result and subjects of 3-A") { a.view(R.id.noResultView).isShown && a.atv(R.id.subjectATV).adapter.count > 0 }
        assertEquals(a.getString(R.string.no_homework_found), a.findViewById<TextView>(R.id.noResultMsg).text.toString())
        // Switching the class reloads the subject options, which for 5-B are Science alone.
        a.atv(R.id.classATV).choose("5-B")
        app.waitUntil("subjects of 5-B") { a.atv(R.id.subjectATV).adapter.run { count == 1 && getItem(0).toString() == "Science" } }
        a.atv(R.id.subjectATV).choose("Science")
        app.waitUntil("class 5-B") { count(a) == 1 }
        assertEquals(listOf("Floating and sinking"), app.texts(a.rows(), R.id.titleTV))
    }

    @Test
    fun homeworkAddedFromTheListShowsThereAndForTheParents() {
        val list = list()
        // The list's add button opens a blank form.
        val a = form(list.get(), list.get().view(R.id.addBtn))
        fill(a, "Fractions quiz practice")
        a.view(R.id.publishTimeBtn).performClick(); answerTime(7, 45)
        a.view(R.id.dueTimeBtn).performClick(); answerTime(8, 0)
        a.type(R.id.notesEt, "Questions 1 to 5")
        // Turning correction on makes a degree necessary, so one is typed next.
        a.findViewById<CheckBox>(R.id.correctionCB).isChecked = true
        a.type(R.id.degreeET, "10")
        attach(a, R.id.attachmentBtn, "practice.png", "PNG practice")
        app.waitUntil("attached") { a.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).adapter!!.itemCount == 1 }
        a.view(R.id.addBtn).performClick()
        // Waits for the form to finish and show the success toast.
        app.saved(a)

        val row = store.rows("homework").single { it.str("title") == "Fractions quiz practice" }
        // send_to is the spinner position plus one: left at position 0 it stores 1, and the other
        // test picks 1 and gets 2. The picked times are stored with seconds, as in 07:45:00.
        assertEquals(listOf("7", "1", "31", "1", day(0), "07:45:00", day(3), "08:00:00", "Questions 1 to 5", "10"),
            listOf("teacher_id", "subject_id", "class_id", "send_to", "publish_date", "publish_time", "due_date", "due_time", "note", "total_degree").map { row.str(it) })
        // The uploaded file's id in materials points to the picked bytes.
        assertEquals("PNG practice", String(store.files[row.getAsJsonArray("materials").single().asJsonObject.long("id")]!!.bytes))
        // Pausing and resuming makes the list reload and pick up the new homework.
        list.pause().resume()
        app.waitUntil("listed") { count(list.get()) == 2 }
        assertEquals("Fractions quiz practice", app.item(list.get().rows(), 0).text(R.id.titleTV))
        // Parent account 10, asking for student 101, must see the new homework. correction_name is
        // "Degree" because the correction box was checked.
        val parent = app.parentSees(10, "homework", 101).map { it["homework"].asJsonObject }.single { it.str("title") == "Fractions quiz practice" }
        assertEquals(listOf("Degree", "08:00:00"), listOf(parent.str("correction_name"), parent.str("due_time")))
    }

    @Test
    fun theFormChecksItsFieldsAndShowsWhatTheServerRefuses() {
        val list = list().get()
        val a = form(list, list.view(R.id.addBtn))
        a.view(R.id.addBtn).performClick()
        // With nothing filled in, the five required fields each show the empty-field error, and a
        // toast asks for complete data.
        assertEquals(List(5) { a.getString(R.string.empty_field) }, listOf(R.id.classATV, R.id.subjectATV, R.id.titleET, R.id.publishDateBtn, R.id.dueDateBtn).map { a.error(it) })
        assertEquals(a.getString(R.string.insert_correct_complete_data_continue), ShadowToast.getTextOfLatestToast())

        fill(a, "Times tables")
        // Send-to position 1 makes a student choice necessary; the error on tv0 shows that none is
        // picked yet.
        a.findViewById<Spinner>(R.id.sendToSpinner).setSelection(1)
        a.type(R.id.hyperLinkET, "not a link")
        // Runs pending frames so the spinner's selection has taken effect before the save.
        frames()
        a.view(R.id.addBtn).performClick()
        assertEquals(listOf(a.getString(R.string.empty_field), a.getString(R.string.insert_correct_link)), listOf(a.error(R.id.tv0), a.error(R.id.hyperLinkET)))
        val students = a.findViewById<RecyclerView>(R.id.studentsRecyclerView)
        app.waitUntil("students") { students.adapter!!.itemCount == 2 }
        // Picks the second student, whose id 103 ends up in the students column.
        app.item(students, 1).click(R.id.checkbox)
        a.type(R.id.hyperLinkET, "")
        a.findViewById<CheckBox>(R.id.correctionCB).isChecked = true
        a.view(R.id.addBtn).performClick()
        // Correction is on with no degree, so the server refuses and the form stays open.
        app.waitUntil("refused") { app.dialogMessage()?.contains("The degree field is required.") == true }
        assertTrue(a.view(R.id.addBtn).isShown)
        a.type(R.id.degreeET, "5")
        a.view(R.id.addBtn).performClick()
        app.saved(a)
        val row = store.rows("homework").single { it.str("title") == "Times tables" }
        // Position 1 of the spinner is stored as send_to 2.
        assertEquals(listOf(2L, 31L), listOf(row.long("send_to"), row.long("class_id")))
        assertEquals(listOf(103L), row.longs("students"))
    }

    @Test
    fun anEditedHomeworkKeepsItsFiles() {
        val list = list()
        val a = form(list.get(), app.item(list.get().rows(), 0).findViewById(R.id.editBtn))
        // The edit form is filled in from the fixture homework.
        assertEquals(listOf("3-A", "Mathematics", "Fractions worksheet", day(-2), "07:30:00", day(3)),
            listOf(R.id.classATV, R.id.subjectATV, R.id.titleET, R.id.publishDateBtn, R.id.publishTimeBtn, R.id.dueDateBtn).map { a.findViewById<TextView>(it).text.toString() })
        a.type(R.id.titleET, "Fractions worksheet 2")
        a.view(R.id.dueDateBtn).performClick(); answerDate(LocalDate.now().plusDays(4))
        a.view(R.id.addBtn).performClick()
        app.saved(a)
        val row = store.get("homework", 1)
        // Fields left alone in the form, the due time and total_degree 20, keep their stored
        // values.
        assertEquals(listOf("Fractions worksheet 2", day(4), "08:00:00", "20"), listOf("title", "due_date", "due_time", "total_degree").map { row.str(it) })
        // The fixture file with id 31 is still the only material.
        assertEquals(31L, row.getAsJsonArray("materials").single().asJsonObject.long("id"))
        list.pause().resume()
        app.waitUntil("renamed") { app.texts(list.get().rows(), R.id.titleTV) == listOf("Fractions worksheet 2") }
    }

    @Test
    fun anEditRefusedThenSavedAgainKeepsItsFileAndTheNewOne() {
        val list = list()
        val a = form(list.get(), app.item(list.get().rows(), 0).findViewById(R.id.editBtn))
        attach(a, R.id.attachmentBtn, "answers.png", "PNG answers")
        app.waitUntil("attached") { a.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).adapter!!.itemCount == 2 }
        // Revoking the token makes the next save fail with "Unauthenticated."; after signing in
        // again, the same form saves.
        store.revoke(SharedPreferenceHelper.getTeacherData()!!.access_token!!)
        a.view(R.id.addBtn).performClick()
        app.waitUntil("refused") { app.dialogMessage() == "Unauthenticated." }
        app.signInTeacher()
        a.view(R.id.addBtn).performClick()
        app.saved(a)
        val files = store.get("homework", 1).getAsJsonArray("materials").map { it.asJsonObject.long("id")!! }
        // Compared as sets, materials must hold exactly file 31 and the last id. A retry that
        // uploaded the new file twice under two ids would make a third element.
        assertEquals(setOf(31L, files.last()), files.toSet())
        assertEquals("PNG answers", String(store.files[files.last()]!!.bytes))
    }

    /** The pending (or corrected) page of the details, shown. */
    private fun page(a: HomeworkDetailsTeacherActivity, corrected: Boolean): RecyclerView {
        // Tab 1 holds the corrected submissions and tab 0 the pending ones. frames lets the pager
        // create the page.
        a.findViewById<ViewPager2>(R.id.viewPager).currentItem = if (corrected) 1 else 0
        frames()
        var page: View? = null
        // Both pages are PendingHomeworkFragment, so the right one is found by its "corrected"
        // argument. The loop assigns page as a side effect until its view exists.
        app.waitUntil("page") { page = a.supportFragmentManager.fragments.filterIsInstance<PendingHomeworkFragment>()
            .firstOrNull { it.arguments!!.getBoolean("corrected") == corrected }?.view; page != null }
        return page!!.findViewById(R.id.recyclerView)
    }

    private fun correct(a: HomeworkDetailsTeacherActivity, degree: String, grade: String, note: String) {
        // Always corrects the first pending row and fills the dialog shown last; empty strings are
        // typed as well.
        app.item(page(a, false), 0).click(R.id.correctBtn)
        val d = ShadowDialog.getLatestDialog()
        listOf(R.id.degreeET to degree, R.id.gradeET to grade, R.id.noteET to note).forEach { (id, v) -> d.findViewById<EditText>(id).setText(v) }
        d.findViewById<View>(R.id.saveBtn).performClick()
    }

    @Test
    fun submissionsOpenFromARowAndAreCorrected() {
        // Only student 101's submission has an attachment, so only the first row shows its file
        // button.
        store.insert("homework_submissions", obj("homework_id" to 1, "student_id" to 101, "has_evaluate" to false,
            "attachment" to obj("id" to 71, "name" to "omar.pdf", "url" to "https://files.school.example/answers/omar.pdf", "mime" to "application/pdf")))
        val list = list().get()
        app.item(list.rows(), 0).performClick()
        val a = app.launch(HomeworkDetailsTeacherActivity::class.java, app.nextStarted(list)).get()
        app.waitUntil("details") { a.findViewById<TextView>(R.id.titleTV).text.toString() == "Fractions worksheet" }
        assertEquals("Mathematics / 3-A", a.findViewById<TextView>(R.id.subjectTV).text.toString())
        app.waitUntil("pending") { page(a, false).adapter?.itemCount == 2 }
        assertEquals(listOf("Omar Khaled Haddad", "Yara Hadi Mansour"), app.texts(page(a, false), R.id.studentNameTV))
        assertEquals(listOf(true, false), (0..1).map { app.item(page(a, false), it).findViewById<View>(R.id.fileBtn).isShown })

        // A degree of 25 is above the maximum of 20, so the server refuses it.
        correct(a, "25", "", "")
        app.waitUntil("refused") { app.dialogMessage()?.contains("The degree may not be greater than 20.") == true }
        correct(a, "18", "A", "Good work")
        // After the correction, pending drops from 2 to 1 and that student moves to the corrected
        // page.
        app.waitUntil("corrected") { page(a, false).adapter?.itemCount == 1 }
        assertEquals(listOf("Yara Hadi Mansour"), app.texts(page(a, false), R.id.studentNameTV))
        assertEquals(listOf("Omar Khaled Haddad"), app.texts(page(a, true), R.id.studentNameTV))
        assertEquals("Degree: 18 Grade: A\nGood work", app.item(page(a, true), 0).text(R.id.resultTV))
        val parent = app.parentSees(10, "homework", 101).single { it["homework"].asJsonObject.long("id") == 1L }
        // The parent side reports the evaluation with the degree and the teacher's note.
        assertEquals(listOf("true", "18", "Good work"), listOf("has_evaluate", "degree", "teacher_note").map { parent.str(it) })
    }

    @Test
    fun aHomeworkMarkedByGradeIsCorrectedWithAGrade() {
        // Sets correction 2 on the object that insert returned. The test then expects the dialog
        // to require a grade rather than a degree.
        val id = homework("Poem").apply { addProperty("correction", 2) }.long("id")!!
        val a = app.launch(HomeworkDetailsTeacherActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HomeworkDetailsTeacherActivity::class.java).putExtra("homeworkId", id)).get()
        app.waitUntil("pending") { page(a, false).adapter?.itemCount == 2 }
        // Saving an empty dialog puts the empty-field error on the grade field.
        correct(a, "", "", "")
        assertEquals(a.getString(R.string.empty_field), ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.gradeET).error?.toString())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.gradeET).setText("B")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.saveBtn).performClick()
        app.waitUntil("corrected") { page(a, false).adapter?.itemCount == 1 }
        assertEquals("B", app.parentSees(10, "homework", 101).single { it["homework"].asJsonObject.long("id") == id }.str("grade_name"))
    }
}
