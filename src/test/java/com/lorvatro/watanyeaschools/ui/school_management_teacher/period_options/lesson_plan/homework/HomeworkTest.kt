package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework

import android.app.Activity
import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.postAs
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.frames
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.scrollToEnd
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework.AddHomeworkActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.HomeworkDetailsTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.PendingHomeworkFragment
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.agree
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.answerDate
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.answerTime
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.attach
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.choose
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.click
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.item
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.shown
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.text
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.view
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
    @get:Rule
    val app = AppRule()

    private val store get() = app.server.store
    private fun day(n: Long) = LocalDate.now().plusDays(n).toString()

    @Before
    fun signIn() = app.signInTeacher()

    private fun list(): ActivityController<HomeworkTeacherActivity> = app.launch(HomeworkTeacherActivity::class.java)
    private fun rows(a: Activity): RecyclerView = a.findViewById(R.id.recyclerView)
    private fun count(a: Activity) = rows(a).adapter!!.itemCount
    private fun titles(a: Activity) = (0 until count(a)).map { app.item(rows(a), it).text(R.id.titleTV) }

    private fun homework(title: String, subject: Long = 1, clazz: Long = 31, published: Long = -10) = store.insert("homework", obj(
        "teacher_id" to 7, "subject_id" to subject, "class_id" to clazz, "title" to title, "publish_date" to day(published), "publish_time" to "08:00:00",
        "due_date" to day(published + 3), "due_time" to "08:00:00", "note" to "", "correction" to 1, "total_degree" to "10", "materials" to listOf<Any>()))

    private fun form(a: AddHomeworkActivity, title: String) {
        a.findViewById<AutoCompleteTextView>(R.id.classATV).choose("3-A")
        app.waitUntil("subjects") { a.findViewById<AutoCompleteTextView>(R.id.subjectATV).adapter.count == 1 }
        a.findViewById<AutoCompleteTextView>(R.id.subjectATV).choose("Mathematics")
        a.findViewById<EditText>(R.id.titleET).setText(title)
        a.view(R.id.publishDateBtn).performClick(); answerDate(LocalDate.now())
        a.view(R.id.dueDateBtn).performClick(); answerDate(LocalDate.now().plusDays(3))
    }

    private fun saved(a: Activity) = app.waitUntil("saved") { a.isFinishing }.also {
        assertEquals(a.getString(R.string.completed_successfully), ShadowToast.getTextOfLatestToast())
    }

    private fun add(list: ActivityController<HomeworkTeacherActivity>): AddHomeworkActivity {
        app.item(rows(list.get()), 0)
        list.get().view(R.id.addBtn).performClick()
        return app.launch(AddHomeworkActivity::class.java, app.nextStarted(list.get())).get()
    }

    @Test
    fun theHomeworkTileOpensTheTeachersHomeworkPageByPageAndOneIsDeleted() {
        val home = app.launch(PeriodOptionsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PeriodOptionsActivity::class.java).putExtra("type", "teacherHome")).get()
        app.item(home.findViewById(R.id.recyclerView), 1).performClick()
        val started = app.nextStarted(home)!!
        assertEquals(HomeworkTeacherActivity::class.java.name, started.component!!.className)
        repeat(11) { homework("Drill ${it + 1}", published = -10L - it) }
        val a = app.launch(HomeworkTeacherActivity::class.java, started).get()
        val first = app.item(rows(a), 0)
        assertEquals(listOf("Fractions worksheet", "Mathematics", "3-A", "Published: ${day(-2)}", "Due: ${day(3)}"),
            listOf(R.id.titleTV, R.id.subjectTV, R.id.classTV, R.id.publishDateTV, R.id.dueDateTV).map { first.text(it) })
        assertEquals(10, count(a))
        scrollToEnd(rows(a))
        app.waitUntil("page 2") { count(a) == 12 }
        assertEquals("Drill 11", app.item(rows(a), 11).text(R.id.titleTV))

        store.insert("homework_submissions", obj("homework_id" to 1, "student_id" to 101, "has_evaluate" to false))
        app.item(rows(a), 0).click(R.id.deleteBtn)
        agree()
        app.waitUntil("deleted") { count(a) == 11 }
        assertEquals("Drill 1", app.item(rows(a), 0).text(R.id.titleTV))
        assertTrue(store.find("homework", 1) == null && store.rows("homework_submissions").none { it.long("homework_id") == 1L })
    }

    @Test
    fun classSubjectAndKeywordNarrowTheList() {
        homework("Floating and sinking", subject = 2, clazz = 51)
        val a = list().get()
        app.waitUntil("two rows") { count(a) == 2 }
        a.findViewById<AutoCompleteTextView>(R.id.classATV).choose("5-B")
        app.waitUntil("class 5-B") { count(a) == 1 && a.findViewById<AutoCompleteTextView>(R.id.subjectATV).adapter.count == 1 }
        assertEquals(listOf("Floating and sinking"), titles(a))
        a.findViewById<AutoCompleteTextView>(R.id.classATV).choose("3-A")
        app.waitUntil("subjects of 3-A") { a.findViewById<AutoCompleteTextView>(R.id.subjectATV).adapter.run { count == 1 && getItem(0).toString() == "Mathematics" } }
        a.findViewById<AutoCompleteTextView>(R.id.subjectATV).choose("Mathematics")
        app.waitUntil("class 3-A") { count(a) == 1 && titles(a) == listOf("Fractions worksheet") }
        a.findViewById<EditText>(R.id.searchET).setText("float")
        app.waitUntil("no result") { a.view(R.id.noResultView).isShown }
        assertEquals(a.getString(R.string.no_homework_found), a.findViewById<TextView>(R.id.noResultMsg).text.toString())
    }

    @Test
    fun homeworkAddedFromTheListShowsThereAndForTheParents() {
        val list = list()
        val a = add(list)
        form(a, "Fractions quiz practice")
        a.view(R.id.publishTimeBtn).performClick(); answerTime(7, 45)
        a.view(R.id.dueTimeBtn).performClick(); answerTime(8, 0)
        a.findViewById<EditText>(R.id.notesEt).setText("Questions 1 to 5")
        a.findViewById<CheckBox>(R.id.correctionCB).isChecked = true
        a.findViewById<EditText>(R.id.degreeET).setText("10")
        attach(a, R.id.attachmentBtn, "practice.png", "PNG practice")
        app.waitUntil("attached") { a.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).adapter!!.itemCount == 1 }
        a.view(R.id.addBtn).performClick()
        saved(a)

        val row = store.rows("homework").single { it.str("title") == "Fractions quiz practice" }
        assertEquals(listOf(7L, 1L, 31L, 1L), listOf("teacher_id", "subject_id", "class_id", "send_to").map { row.long(it) })
        assertEquals(listOf(day(0), "07:45:00", day(3), "08:00:00", "Questions 1 to 5", "10"),
            listOf("publish_date", "publish_time", "due_date", "due_time", "note", "total_degree").map { row.str(it) })
        assertEquals("PNG practice", String(store.files[row.getAsJsonArray("materials").single().asJsonObject.long("id")]!!.bytes))
        list.pause().resume()
        app.waitUntil("listed") { count(list.get()) == 2 }
        assertEquals("Fractions quiz practice", app.item(rows(list.get()), 0).text(R.id.titleTV))
        val parent = app.postAs(store.issueToken(10), "homework", "student_id" to "101")["data"].asJsonArray
            .map { it.asJsonObject["homework"].asJsonObject }.single { it.str("title") == "Fractions quiz practice" }
        assertEquals(listOf("Degree", "08:00:00"), listOf(parent.str("correction_name"), parent.str("due_time")))
    }

    @Test
    fun theFormChecksItsFieldsAndShowsWhatTheServerRefuses() {
        val a = add(list())
        a.view(R.id.addBtn).performClick()
        val empty = a.getString(R.string.empty_field)
        assertEquals(List(5) { empty }, listOf(R.id.classATV, R.id.subjectATV, R.id.titleET, R.id.publishDateBtn, R.id.dueDateBtn).map { a.findViewById<TextView>(it).error?.toString() })
        assertEquals(a.getString(R.string.insert_correct_complete_data_continue), ShadowToast.getTextOfLatestToast())

        form(a, "Times tables")
        a.findViewById<Spinner>(R.id.sendToSpinner).setSelection(1)
        a.findViewById<EditText>(R.id.hyperLinkET).setText("not a link")
        frames()
        a.view(R.id.addBtn).performClick()
        assertEquals(listOf(empty, a.getString(R.string.insert_correct_link)), listOf(R.id.tv0, R.id.hyperLinkET).map { a.findViewById<TextView>(it).error?.toString() })
        val students = a.findViewById<RecyclerView>(R.id.studentsRecyclerView)
        app.waitUntil("students") { students.adapter!!.itemCount == 2 }
        app.item(students, 1).click(R.id.checkbox)
        a.findViewById<EditText>(R.id.hyperLinkET).setText("")
        a.findViewById<CheckBox>(R.id.correctionCB).isChecked = true
        a.view(R.id.addBtn).performClick()
        app.waitUntil("refused") { app.dialogMessage()?.contains("The degree field is required.") == true }
        assertTrue(a.view(R.id.addBtn).isShown)
        a.findViewById<EditText>(R.id.degreeET).setText("5")
        a.view(R.id.addBtn).performClick()
        saved(a)
        val row = store.rows("homework").single { it.str("title") == "Times tables" }
        assertEquals(listOf(2L, 31L), listOf(row.long("send_to"), row.long("class_id")))
        assertEquals(listOf(103L), row.longs("students"))
    }

    @Test
    fun anEditedHomeworkKeepsItsFiles() {
        val list = list()
        app.item(rows(list.get()), 0).click(R.id.editBtn)
        val a = app.launch(AddHomeworkActivity::class.java, app.nextStarted(list.get())).get()
        assertEquals(listOf("3-A", "Mathematics", "Fractions worksheet", day(-2), "07:30:00", day(3)),
            listOf(R.id.classATV, R.id.subjectATV, R.id.titleET, R.id.publishDateBtn, R.id.publishTimeBtn, R.id.dueDateBtn).map { a.findViewById<TextView>(it).text.toString() })
        a.findViewById<EditText>(R.id.titleET).setText("Fractions worksheet 2")
        a.view(R.id.dueDateBtn).performClick(); answerDate(LocalDate.now().plusDays(4))
        a.view(R.id.addBtn).performClick()
        saved(a)
        val row = store.get("homework", 1)
        assertEquals(listOf("Fractions worksheet 2", day(4), "08:00:00", "20"), listOf("title", "due_date", "due_time", "total_degree").map { row.str(it) })
        assertEquals(31L, row.getAsJsonArray("materials").single().asJsonObject.long("id"))
        list.pause().resume()
        app.waitUntil("renamed") { titles(list.get()) == listOf("Fractions worksheet 2") }
    }

    private fun page(a: HomeworkDetailsTeacherActivity, corrected: Boolean): RecyclerView {
        a.findViewById<ViewPager2>(R.id.viewPager).currentItem = if (corrected) 1 else 0
        frames()
        return a.supportFragmentManager.fragments.filterIsInstance<PendingHomeworkFragment>()
            .first { it.arguments!!.getBoolean("corrected") == corrected }.requireView().findViewById(R.id.recyclerView)
    }

    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { app.item(list, it).text(R.id.studentNameTV) }

    private fun correct(a: HomeworkDetailsTeacherActivity, row: Int, degree: String, grade: String, note: String) {
        app.item(page(a, false), row).click(R.id.correctBtn)
        val d = ShadowDialog.getLatestDialog()
        listOf(R.id.degreeET to degree, R.id.gradeET to grade, R.id.noteET to note).forEach { (id, v) -> d.findViewById<EditText>(id).setText(v) }
        d.findViewById<android.view.View>(R.id.saveBtn).performClick()
    }

    @Test
    fun submissionsOpenFromARowAndAreCorrected() {
        store.insert("homework_submissions", obj("homework_id" to 1, "student_id" to 101, "has_evaluate" to false,
            "attachment" to obj("id" to 71, "name" to "omar.pdf", "url" to "https://files.school.example/answers/omar.pdf", "mime" to "application/pdf")))
        val list = list().get()
        app.item(rows(list), 0).performClick()
        val a = app.launch(HomeworkDetailsTeacherActivity::class.java, app.nextStarted(list)).get()
        app.waitUntil("details") { a.findViewById<TextView>(R.id.titleTV).text.toString() == "Fractions worksheet" }
        assertEquals("Mathematics / 3-A", a.findViewById<TextView>(R.id.subjectTV).text.toString())
        app.waitUntil("pending") { page(a, false).adapter?.itemCount == 2 }
        assertEquals(listOf("Omar Khaled Haddad", "Yara Hadi Mansour"), names(page(a, false)))
        assertEquals(listOf(true, false), (0..1).map { app.item(page(a, false), it).shown(R.id.fileBtn) })

        correct(a, 0, "25", "", "")
        app.waitUntil("refused") { app.dialogMessage()?.contains("The degree may not be greater than 20.") == true }
        correct(a, 0, "18", "A", "Good work")
        app.waitUntil("corrected") { page(a, false).adapter?.itemCount == 1 }
        assertEquals(listOf("Yara Hadi Mansour"), names(page(a, false)))
        assertEquals(listOf("Omar Khaled Haddad"), names(page(a, true)))
        assertEquals("Degree: 18 Grade: A\nGood work", app.item(page(a, true), 0).text(R.id.resultTV))
        val parent = app.postAs(store.issueToken(10), "homework", "student_id" to "101")["data"].asJsonArray
            .map { it.asJsonObject }.single { it["homework"].asJsonObject.long("id") == 1L }
        assertEquals(listOf("true", "18", "Good work"), listOf("has_evaluate", "degree", "teacher_note").map { parent.str(it) })
    }
}
