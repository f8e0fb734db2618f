package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.postAs
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.opened
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import schoolserver.long
import schoolserver.str
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The teacher's lesson plans of a period: list, delete, add and edit in class or group mode. */
@RunWith(RobolectricTestRunner::class)
class PlansTest {
    @get:Rule
    val app = AppRule()

    private val sunday = schoolDay(1)
    private val store get() = app.server.store

    @Before
    fun signIn() = app.signInTeacher()

    private fun plans(intent: android.content.Intent = periodIntent(PlansActivity::class.java, math, grade3, sunday, 1, class3A)) =
        app.launch(PlansActivity::class.java, intent)

    private fun rows(a: android.app.Activity): RecyclerView = a.findViewById(R.id.recyclerView)

    private fun classRow(a: AddPlanActivity, i: Int) = app.item(a.findViewById(R.id.recyclerView), i)

    /** Waits until row i shows the period, then gives its class, date and period. */
    private fun classRowShows(a: AddPlanActivity, i: Int, period: String): List<String> {
        app.waitUntil("period $period in row $i") { runCatching { classRow(a, i).text(R.id.periodATV) == period }.getOrDefault(false) }
        return classRow(a, i).let { listOf(it.text(R.id.classATV), it.text(R.id.dateBtn), it.text(R.id.periodATV)) }
    }

    private fun shown(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH))

    private fun fill(a: AddPlanActivity, title: String, objective: String = "Objective") {
        a.findViewById<EditText>(R.id.titleET).setText(title)
        a.findViewById<EditText>(R.id.objectiveEt).setText(objective)
    }

    private fun saved(a: AddPlanActivity) = app.waitUntil("saved") { a.isFinishing }.also {
        assertEquals(a.getString(R.string.completed_successfully), ShadowToast.getTextOfLatestToast())
    }

    private fun planRows(title: String) = store.rows("lesson_plans").filter { it.str("title") == title }

    @Test
    fun thePeriodsPlansShowAndOneIsDeleted() {
        val a = plans().get()
        val row = app.item(rows(a), 0)
        assertEquals(1, rows(a).adapter!!.itemCount)
        assertEquals(listOf("Fractions: halves and quarters", LocalDate.now().toString(), "3-A", "Name and compare halves and quarters"),
            listOf(R.id.titleTV, R.id.dateTV, R.id.classTV, R.id.objectiveTV).map { row.text(it) })
        row.click(R.id.linkBtn)
        assertEquals("https://learn.school.example/fractions", app.opened(a))
        row.click(R.id.deleteBtn)
        agree()
        app.waitUntil("row removed") { rows(a).adapter!!.itemCount == 0 }
        assertTrue(store.find("lesson_plans", 1) == null)

        val group = plans(periodIntent(PlansActivity::class.java, math, grade3, schoolDay(2), 3, groupId = 1)).get()
        assertEquals(listOf("Math club: number puzzles", "Math club"), app.item(rows(group), 0).let { listOf(it.text(R.id.titleTV), it.text(R.id.classTV)) })
    }

    @Test
    fun aPlanAddedForTheClassShowsInTheListAndReachesTheParents() {
        val list = plans()
        app.item(rows(list.get()), 0)
        list.get().view(R.id.addBtn).performClick()
        val a = app.launch(AddPlanActivity::class.java, app.nextStarted(list.get())).get()
        assertEquals(listOf("3-A", shown(sunday), "1"), classRowShows(a, 0, "1"))
        fill(a, "Fractions: thirds", "Find a third of a shape")
        a.findViewById<EditText>(R.id.notesEt).setText("Paper strips")
        a.findViewById<EditText>(R.id.hyperLinkET).setText("https://learn.school.example/thirds")
        attach(a, R.id.attachmentBtn, "thirds.png", "PNG thirds")
        app.waitUntil("attached") { a.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).adapter!!.itemCount == 1 }
        a.view(R.id.addPlanBtn).performClick()
        saved(a)

        val row = planRows("Fractions: thirds").single()
        assertEquals(listOf(7L, 1L, 31L, 1L), listOf("teacher_id", "subject_id", "class_id", "period_id").map { row.long(it) })
        assertEquals(listOf(sunday.toString(), "Find a third of a shape", "Paper strips", "https://learn.school.example/thirds"),
            listOf("date", "objective", "note", "hyper_link").map { row.str(it) })
        val file = row.getAsJsonArray("attachments").single().asJsonObject
        assertEquals("PNG thirds", String(store.files[file.long("id")]!!.bytes))
        val parents = app.postAs(store.issueToken(10), "lesson-plans", "student_id" to "101")["data"].asJsonArray.map { it.asJsonObject.str("title") }
        assertTrue("Fractions: thirds" in parents)

        list.pause().resume()
        app.waitUntil("two plans") { rows(list.get()).adapter!!.itemCount == 2 }
        assertEquals(setOf("Fractions: thirds", "Fractions: halves and quarters"), (0..1).map { app.item(rows(list.get()), it).text(R.id.titleTV) }.toSet())
    }

    @Test
    fun anEditedPlanKeepsItsIdFilesAndClassRow() {
        store.get("lesson_plans", 1).addProperty("date", sunday.toString())
        val list = plans().get()
        app.item(rows(list), 0).click(R.id.editBtn)
        val a = app.launch(AddPlanActivity::class.java, app.nextStarted(list)).get()
        assertEquals("Fractions: halves and quarters", a.findViewById<EditText>(R.id.titleET).text.toString())
        assertEquals(listOf("3-A", shown(sunday), "1"), classRowShows(a, 0, "1"))
        a.findViewById<EditText>(R.id.titleET).setText("Halves, quarters and eighths")
        a.view(R.id.addPlanBtn).performClick()
        saved(a)
        val row = store.get("lesson_plans", 1)
        assertEquals(listOf("Halves, quarters and eighths", "Bring coloured pencils", sunday.toString()), listOf("title", "note", "date").map { row.str(it) })
        assertEquals(listOf(61L, 62L), listOf("attachments", "videos").map { row.getAsJsonArray(it).single().asJsonObject.long("id") })
        assertEquals(1, planRows("Halves, quarters and eighths").size)
    }

    @Test
    fun classRowsMustBeCompleteAndDeletingOneKeepsTheOthersPeriods() {
        val a = app.launch(AddPlanActivity::class.java, periodIntent(AddPlanActivity::class.java, science, grade5, sunday, 3, class5B).putExtra("operation", "add")).get()
        classRowShows(a, 0, "3")
        a.view(R.id.addItemBtn).performClick()
        a.view(R.id.addItemBtn).performClick()
        assertEquals(a.getString(R.string.complete_last_class_data_first), app.dialogMessage())
        val before = store.rows("lesson_plans").size
        a.view(R.id.addPlanBtn).performClick()
        assertEquals(listOf(a.getString(R.string.empty_field), a.getString(R.string.insert_complete_data_classes)),
            listOf(R.id.titleET, R.id.recyclerET).map { a.findViewById<EditText>(it).error?.toString() })
        assertEquals(a.getString(R.string.insert_correct_complete_data_continue), ShadowToast.getTextOfLatestToast())

        val wednesday = schoolDay(4)
        classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.classATV).choose("5-B")
        classRow(a, 1).click(R.id.dateBtn)
        answerDate(wednesday)
        app.waitUntil("periods of row 1") { classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.periodATV).adapter?.count == 1 }
        classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.periodATV).choose("2")
        classRow(a, 0).click(R.id.deleteImageBTN)
        app.waitUntil("one row") { a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        assertEquals(listOf("5-B", shown(wednesday), "2"), classRowShows(a, 0, "2"))
        fill(a, "Melting ice")
        a.view(R.id.addPlanBtn).performClick()
        saved(a)
        assertEquals(before + 1, store.rows("lesson_plans").size)
        val row = planRows("Melting ice").single()
        assertEquals(listOf(51L, 2L), listOf(row.long("class_id"), row.long("period_id")))
        assertEquals(wednesday.toString(), row.str("date"))
    }

    @Test
    fun periodsAskedForTwoRowsAtOnceReachBothRows() {
        val a = app.launch(AddPlanActivity::class.java, periodIntent(AddPlanActivity::class.java, math, grade3, sunday, 1, class3A).putExtra("operation", "add")).get()
        classRowShows(a, 0, "1")
        a.view(R.id.addItemBtn).performClick()
        classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.classATV).choose("3-A")
        val rows = listOf(classRow(a, 0), classRow(a, 1))
        val days = listOf(schoolDay(5), schoolDay(3))
        for (i in listOf(1, 0)) {
            rows[i].click(R.id.dateBtn)
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                updateDate(days[i].year, days[i].monthValue - 1, days[i].dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
        }
        app.waitUntil("periods of both rows") { (0..1).all { classRow(a, it).findViewById<AutoCompleteTextView>(R.id.periodATV).adapter?.count == 1 } }
        (0..1).forEach { classRow(a, it).findViewById<AutoCompleteTextView>(R.id.periodATV).choose("1") }
        fill(a, "Fraction walls")
        a.view(R.id.addPlanBtn).performClick()
        saved(a)
        assertEquals(days.map { it.toString() }, planRows("Fraction walls").map { it.str("date") })
    }

    @Test
    fun aGroupPlanNeedsItsGroupsAndARefusedSaveCanBeRetried() {
        val monday = schoolDay(2)
        val a = app.launch(AddPlanActivity::class.java, periodIntent(AddPlanActivity::class.java, math, grade3, monday, 3, groupId = 1).putExtra("operation", "add")).get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        app.waitUntil("group shown") { runCatching { app.item(list, 0).text(R.id.groupATV) == "Math club" }.getOrDefault(false) }
        a.view(R.id.addItemBtn).performClick()
        a.view(R.id.addItemBtn).performClick()
        assertEquals(a.getString(R.string.complete_last_group_data_first), app.dialogMessage())
        fill(a, "Number puzzles 2")
        a.view(R.id.addPlanBtn).performClick()
        assertEquals(a.getString(R.string.insert_complete_data_group), a.findViewById<EditText>(R.id.recyclerET).error?.toString())
        app.item(list, 1).click(R.id.deleteImageBTN)
        app.waitUntil("one slot") { list.adapter!!.itemCount == 1 }

        store.revoke(SharedPreferenceHelper.getTeacherData()!!.access_token!!)
        a.view(R.id.addPlanBtn).performClick()
        app.waitUntil("refused") { app.dialogMessage() == "Unauthenticated." }
        assertTrue(a.view(R.id.addPlanBtn).isShown)
        app.signInTeacher()
        a.view(R.id.addPlanBtn).performClick()
        saved(a)
        val row = planRows("Number puzzles 2").single()
        assertEquals(listOf(1L, 3L, null), listOf(row.long("group_id"), row.long("period_id"), row.long("class_id")))
        assertEquals(monday.toString(), row.str("date"))
        val yara = app.postAs(store.issueToken(11), "lesson-plans", "student_id" to "103")["data"].asJsonArray.map { it.asJsonObject.str("title") }
        assertTrue("Number puzzles 2" in yara)
    }

    @Test
    fun anEditedGroupPlanKeepsItsGroup() {
        val list = plans(periodIntent(PlansActivity::class.java, math, grade3, schoolDay(2), 3, groupId = 1)).get()
        app.item(rows(list), 0).click(R.id.editBtn)
        val a = app.launch(AddPlanActivity::class.java, app.nextStarted(list)).get()
        app.waitUntil("group shown") { runCatching { app.item(a.findViewById(R.id.recyclerView), 0).text(R.id.groupATV) == "Math club" }.getOrDefault(false) }
        a.findViewById<EditText>(R.id.objectiveEt).setText("Solve number puzzles")
        a.view(R.id.addPlanBtn).performClick()
        saved(a)
        val row = store.rows("lesson_plans").single { it.long("id") == 4L }
        assertEquals(listOf("Math club: number puzzles", "Solve number puzzles"), listOf(row.str("title"), row.str("objective")))
        assertEquals(listOf(1L, null), listOf(row.long("group_id"), row.long("class_id")))
    }

    @Test
    fun aPeriodWithoutPlansAndAnUnreachableServer() {
        val a = plans(periodIntent(PlansActivity::class.java, science, grade3, sunday, 1, class3A)).get()
        app.waitUntil("no plans") { a.view(R.id.noResultView).isShown }
        assertEquals(a.getString(R.string.no_lesson_plan_found), a.findViewById<TextView>(R.id.noResultMsg).text.toString())
        System.setProperty("sms.api.url", "http://127.0.0.1:1/api/v1/")
        val offline = plans().get()
        app.waitUntil("no internet") { offline.view(R.id.noInternetView).isShown }
    }
}
