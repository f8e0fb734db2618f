/*
 * Exercises the teacher's lesson-plan list and the add and edit form under Robolectric against
 * AppRule's in-process server, and checks both the screens and the store's lesson_plans rows.
 * Every screen starts from periodIntent, which carries a subject, year level, date, period and
 * either a class or a group. New plans also get operation=add; edit forms come from the intent the
 * list starts. The form keeps a list of class or group rows, and each row fetches its own period
 * options, so the tests wait on a row's period field before reading it or saving. Saves refused
 * after a token revoke are retried after a fresh sign-in to show that files are not doubled.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Class as SchoolClass
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.opened
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import schoolserver.long
import schoolserver.str
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The teacher's lesson plans of a period: list, delete, add and edit in class or group mode. */
@RunWith(RobolectricTestRunner::class)
class PlansTest {
    /**
     * As a JUnit rule it wraps every test and supplies that test's app, server and store.
     */
    @get:Rule
    val app = AppRule()

    /**
     * schoolDay(1) maps to DayOfWeek.of((1+5)%7+1) = 7, which is Sunday. This is the default plan
     * date, matching the period 1 timetable.
     */
    private val sunday = schoolDay(1)
    private val store get() = app.server.store

    /**
     * Runs before every test, so every screen launched afterwards finds a teacher session.
     */
    @Before
    fun signIn() = app.signInTeacher()

    /**
     * By default the list is for math, grade 3, Sunday, period 1, class 3-A.
     */
    private fun plans(intent: Intent = periodIntent(PlansActivity::class.java, math, grade3, sunday, 1, class3A)) = app.launch(PlansActivity::class.java, intent)

    private fun form(intent: Intent) = app.launch(AddPlanActivity::class.java, intent).get()

    /**
     * The year level follows the subject: grade 3 for math and grade 5 for any other subject.
     */
    private fun newPlan(subject: IdName = math, date: LocalDate = sunday, period: Int = 1,
                        clazz: SchoolClass? = class3A, groupId: Long? = null) =
        form(periodIntent(AddPlanActivity::class.java, subject, if (subject == math) grade3 else grade5, date, period, clazz, groupId).putExtra("operation", "add"))

    /**
     * item waits until the row exists before returning its view.
     */
    private fun classRow(a: AddPlanActivity, i: Int) = app.item(a.rows(), i)

    /** Waits until row i shows the period, then gives its class, date and period. */
    private fun classRowShows(a: AddPlanActivity, i: Int, period: String): List<String> {
        // runCatching treats a failed lookup as "not yet", since the row view can be missing while
        // the list rebuilds.
        app.waitUntil("period $period in row $i") { runCatching { classRow(a, i).text(R.id.periodATV) == period }.getOrDefault(false) }
        return classRow(a, i).let { r -> listOf(R.id.classATV, R.id.dateBtn, R.id.periodATV).map { r.text(it) } }
    }

    private fun groupShown(a: AddPlanActivity) =
        app.waitUntil("group shown") { runCatching { app.item(a.rows(), 0).text(R.id.groupATV) == "Math club" }.getOrDefault(false) }

    /**
     * Formats a date the way the date buttons show it: two-digit day, full English month name and
     * four-digit year.
     */
    private fun shown(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH))

    private fun fill(a: AddPlanActivity, title: String) {
        a.type(R.id.titleET, title)
        a.type(R.id.objectiveEt, "Objective")
    }

    private fun save(a: AddPlanActivity) = a.view(R.id.addPlanBtn).performClick()

    private fun planRows(title: String) = store.rows("lesson_plans").filter { it.str("title") == title }

    @Test
    fun thePeriodsPlansShowAndOneIsDeleted() {
        // Today's period 1 for 3-A shows the fixture plan.
        val a = plans(periodIntent(PlansActivity::class.java, math, grade3, LocalDate.now(), 1, class3A)).get()
        val row = app.item(a.rows(), 0)
        assertEquals(1, a.rows().adapter!!.itemCount)
        assertEquals(listOf("Fractions: halves and quarters", LocalDate.now().toString(), "3-A", "Name and compare halves and quarters"),
            listOf(R.id.titleTV, R.id.dateTV, R.id.classTV, R.id.objectiveTV).map { row.text(it) })
        // The link button opens the plan's stored link.
        row.click(R.id.linkBtn)
        assertEquals("https://learn.school.example/fractions", app.opened(a))
        row.click(R.id.deleteBtn)
        agree()
        app.waitUntil("row removed") { a.rows().adapter!!.itemCount == 0 }
        assertTrue(store.find("lesson_plans", 1) == null)

        // In group mode (period 3, three days ago, group 1), the class column shows the group's
        // name.
        val group = plans(periodIntent(PlansActivity::class.java, math, grade3, LocalDate.now().minusDays(3), 3, groupId = 1)).get()
        assertEquals(listOf("Math club: number puzzles", "Math club"), app.item(group.rows(), 0).let { listOf(it.text(R.id.titleTV), it.text(R.id.classTV)) })
    }

    @Test
    fun aPlanAddedForTheClassShowsInTheListAndReachesTheParents() {
        // Moves fixture plan 1 to Sunday so it matches the default intent and appears in the list.
        store.get("lesson_plans", 1).addProperty("date", sunday.toString())
        val list = plans()
        // Waits for the list to load before the add button is used.
        app.item(list.get().rows(), 0)
        list.get().view(R.id.addBtn).performClick()
        val a = form(app.nextStarted(list.get())!!)
        // The new form's first row is filled in from the list's class, date and period.
        assertEquals(listOf("3-A", shown(sunday), "1"), classRowShows(a, 0, "1"))
        fill(a, "Fractions: thirds")
        a.type(R.id.notesEt, "Paper strips")
        a.type(R.id.hyperLinkET, "https://learn.school.example/thirds")
        attach(a, R.id.attachmentBtn, "thirds.png", "PNG thirds")
        app.waitUntil("attached") { a.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).adapter!!.itemCount == 1 }
        save(a)
        app.saved(a)

        val row = planRows("Fractions: thirds").single()
        // The saved row carries teacher 7, subject 1, class 31 and period 1.
        assertEquals(listOf(7L, 1L, 31L, 1L), listOf("teacher_id", "subject_id", "class_id", "period_id").map { row.long(it) })
        assertEquals(listOf(sunday.toString(), "Paper strips", "https://learn.school.example/thirds"), listOf("date", "note", "hyper_link").map { row.str(it) })
        assertEquals("PNG thirds", String(store.files[row.getAsJsonArray("attachments").single().asJsonObject.long("id")]!!.bytes))
        // Parent account 10, asking for student 101, sees the new plan.
        assertTrue(app.parentSees(10, "lesson-plans", 101).any { it.str("title") == "Fractions: thirds" })

        // Pausing and resuming makes the list reload.
        list.pause().resume()
        app.waitUntil("two plans") { list.get().rows().adapter!!.itemCount == 2 }
        assertEquals(setOf("Fractions: thirds", "Fractions: halves and quarters"), app.texts(list.get().rows(), R.id.titleTV).toSet())
    }

    @Test
    fun anEditedPlanKeepsItsIdFilesAndClassRow() {
        // Moves fixture plan 1 to Sunday so it matches the default intent and appears in the list.
        store.get("lesson_plans", 1).addProperty("date", sunday.toString())
        val list = plans().get()
        app.item(list.rows(), 0).click(R.id.editBtn)
        val a = form(app.nextStarted(list)!!)
        assertEquals("Fractions: halves and quarters", a.findViewById<EditText>(R.id.titleET).text.toString())
        assertEquals(listOf("3-A", shown(sunday), "1"), classRowShows(a, 0, "1"))
        a.type(R.id.titleET, "Halves, quarters and eighths")
        save(a)
        app.saved(a)
        val row = planRows("Halves, quarters and eighths").single()
        // The id stays 1, so the edit updated the row instead of inserting a new one.
        assertEquals(listOf(1L, 31L, 1L), listOf("id", "class_id", "period_id").map { row.long(it) })
        assertEquals(listOf("Bring coloured pencils", sunday.toString()), listOf("note", "date").map { row.str(it) })
        // The existing attachment 61 and video 62 are kept, even though the form never touched
        // them.
        assertEquals(listOf(61L, 62L), listOf("attachments", "videos").map { row.getAsJsonArray(it).single().asJsonObject.long("id") })
    }

    @Test
    fun anEditRefusedThenSavedAgainKeepsEachFileOnce() {
        // Empties videos, so after attach i the counts must be (2, i): first two attachments and
        // no video, then two attachments and one video.
        store.get("lesson_plans", 1).apply { addProperty("date", sunday.toString()); add("videos", JsonArray()) }
        val list = plans().get()
        app.item(list.rows(), 0).click(R.id.editBtn)
        val a = form(app.nextStarted(list)!!)
        classRowShows(a, 0, "1")
        listOf(R.id.attachmentBtn to "eighths.png", R.id.videosBtn to "eighths.mp4").forEachIndexed { i, (button, name) ->
            attach(a, button, name, if (i == 0) "PNG eighths" else "MP4 eighths")
            app.waitUntil("attached $name") { listOf(R.id.attachmentsRecyclerView, R.id.videosRecyclerView).map { a.findViewById<RecyclerView>(it).adapter!!.itemCount } == listOf(2, i) }
        }
        // Revokes the token so the first save is refused with "Unauthenticated.".
        store.revoke(SharedPreferenceHelper.getTeacherData()!!.access_token!!)
        save(a)
        app.waitUntil("refused") { app.dialogMessage() == "Unauthenticated." }
        app.signInTeacher()
        save(a)
        app.saved(a)
        val ids = planRows("Fractions: halves and quarters").single().let { r -> listOf("attachments", "videos").map { k -> r.getAsJsonArray(k).map { it.asJsonObject.long("id")!! } } }
        // The original attachment stays first, and the retry adds exactly one new attachment and
        // one video, each with the picked bytes.
        assertEquals(61L, ids[0][0])
        assertEquals(listOf("PNG eighths", "MP4 eighths"), listOf(ids[0].drop(1).single(), ids[1].single()).map { String(store.files[it]!!.bytes) })
    }

    @Test
    fun classRowsShowAPickedDateKeepALastRowAndOfferNoStalePeriods() {
        val a = newPlan()
        classRowShows(a, 0, "1")
        // Adds a second class row to the form.
        a.view(R.id.addItemBtn).performClick()
        // schoolDay(3) maps to DayOfWeek.of((3+5)%7+1) = 2, which is Tuesday.
        val tuesday = schoolDay(3)
        classRow(a, 1).click(R.id.dateBtn)
        answerDate(tuesday)
        assertEquals(shown(tuesday), classRow(a, 1).text(R.id.dateBtn))
        classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.classATV).choose("3-A")
        val periods = { i: Int -> classRow(a, i).findViewById<AutoCompleteTextView>(R.id.periodATV) }
        // Periods load for the row's class and date; Tuesday offers one.
        app.waitUntil("periods of row 1") { periods(1).adapter?.count == 1 }
        periods(1).choose("1")
        // Clicking delete twice on row 0 must remove only one row, so the Tuesday row becomes row
        // 0.
        classRow(a, 0).findViewById<View>(R.id.deleteImageBTN).run { performClick(); performClick() }
        app.waitUntil("one row") { a.rows().adapter!!.itemCount == 1 }
        assertEquals(listOf("3-A", shown(tuesday), "1"), classRowShows(a, 0, "1"))
        a.view(R.id.addItemBtn).performClick()
        // A fresh row has no class or date yet, so touching its period field must not show the
        // periods of the row that was deleted.
        periods(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertFalse(periods(1).isPopupShowing)
    }

    @Test
    fun classRowsMustBeCompleteAndDeletingOneKeepsTheOthersPeriods() {
        // Science gives grade 5; the form starts with period 3 for 5-B.
        val a = newPlan(science, period = 3, clazz = class5B)
        classRowShows(a, 0, "3")
        // The second add is refused while row 1 is still empty.
        repeat(2) { a.view(R.id.addItemBtn).performClick() }
        assertEquals(a.getString(R.string.complete_last_class_data_first), app.dialogMessage())
        // Records the row count, so the test can later show that exactly one plan was added.
        val before = store.rows("lesson_plans").size
        // The empty title and the incomplete row block the save before anything reaches the
        // server.
        save(a)
        assertEquals(listOf(a.getString(R.string.empty_field), a.getString(R.string.insert_complete_data_classes)), listOf(a.error(R.id.titleET), a.error(R.id.recyclerET)))
        assertEquals(a.getString(R.string.insert_correct_complete_data_continue), ShadowToast.getTextOfLatestToast())

        // schoolDay(4) maps to DayOfWeek.of((4+5)%7+1) = 3, which is Wednesday.
        val wednesday = schoolDay(4)
        classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.classATV).choose("5-B")
        classRow(a, 1).click(R.id.dateBtn)
        answerDate(wednesday)
        app.waitUntil("periods of row 1") { classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.periodATV).adapter?.count == 1 }
        classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.periodATV).choose("2")
        // Deleting row 0 must not clear the period already picked in the row that moves up.
        classRow(a, 0).click(R.id.deleteImageBTN)
        app.waitUntil("one row") { a.rows().adapter!!.itemCount == 1 }
        assertEquals(listOf("5-B", shown(wednesday), "2"), classRowShows(a, 0, "2"))
        fill(a, "Melting ice")
        save(a)
        app.saved(a)
        // Only one plan is added, because the deleted row is not saved.
        assertEquals(before + 1, store.rows("lesson_plans").size)
        assertEquals(listOf("51", "2", wednesday.toString()), planRows("Melting ice").single().let { r -> listOf("class_id", "period_id", "date").map { r.str(it) } })
    }

    @Test
    fun periodsAskedForTwoRowsAtOnceReachBothRows() {
        val a = newPlan()
        classRowShows(a, 0, "1")
        a.view(R.id.addItemBtn).performClick()
        classRow(a, 1).findViewById<AutoCompleteTextView>(R.id.classATV).choose("3-A")
        val rows = listOf(classRow(a, 0), classRow(a, 1))
        // schoolDay(5) gives Thursday, from (5+5)%7+1 = 4; schoolDay(3) gives Tuesday.
        val days = listOf(schoolDay(5), schoolDay(3))
        for (i in listOf(1, 0)) {
            rows[i].click(R.id.dateBtn)
            // idle = false leaves both period requests pending at once, with row 1 asked first.
            answerDate(days[i], idle = false)
        }
        val periods = { i: Int -> classRow(a, i).findViewById<AutoCompleteTextView>(R.id.periodATV) }
        // Each row must get its own reply even though the requests overlap.
        app.waitUntil("periods of both rows") { (0..1).all { periods(it).adapter?.count == 1 } }
        (0..1).forEach { periods(it).choose("1") }
        fill(a, "Fraction walls")
        save(a)
        app.saved(a)
        // One store row is saved per class row, in row order.
        assertEquals(days.map { it.toString() }, planRows("Fraction walls").map { it.str("date") })
    }

    @Test
    fun aGroupPlanNeedsItsGroupsAndARefusedSaveCanBeRetried() {
        // schoolDay(2) maps to DayOfWeek.of((2+5)%7+1) = 1, which is Monday.
        val monday = schoolDay(2)
        // Group mode has no class and uses group 1.
        val a = newPlan(date = monday, period = 3, clazz = null, groupId = 1)
        groupShown(a)
        // The second add is refused while the new group slot is still empty.
        repeat(2) { a.view(R.id.addItemBtn).performClick() }
        assertEquals(a.getString(R.string.complete_last_group_data_first), app.dialogMessage())
        fill(a, "Number puzzles 2")
        save(a)
        // The incomplete second slot blocks the save.
        assertEquals(a.getString(R.string.insert_complete_data_group), a.error(R.id.recyclerET))
        app.item(a.rows(), 1).click(R.id.deleteImageBTN)
        app.waitUntil("one slot") { a.rows().adapter!!.itemCount == 1 }

        // Revoking the token makes the next save fail with "Unauthenticated.".
        store.revoke(SharedPreferenceHelper.getTeacherData()!!.access_token!!)
        save(a)
        app.waitUntil("refused") { app.dialogMessage() == "Unauthenticated." }
        // After the refusal the form stays open so the save can be retried.
        assertTrue(a.view(R.id.addPlanBtn).isShown)
        app.signInTeacher()
        save(a)
        app.saved(a)
        // A group plan stores group_id and leaves class_id null.
        assertEquals(listOf("1", "3", null, monday.toString()), planRows("Number puzzles 2").single().let { r -> listOf("group_id", "period_id", "class_id", "date").map { r.str(it) } })
        // Parent account 11, asking for student 103, sees the group plan.
        assertTrue(app.parentSees(11, "lesson-plans", 103).any { it.str("title") == "Number puzzles 2" })
    }

    @Test
    fun anEditedGroupPlanKeepsItsGroup() {
        val list = plans(periodIntent(PlansActivity::class.java, math, grade3, LocalDate.now().minusDays(3), 3, groupId = 1)).get()
        app.item(list.rows(), 0).click(R.id.editBtn)
        val a = form(app.nextStarted(list)!!)
        groupShown(a)
        a.type(R.id.objectiveEt, "Solve number puzzles")
        save(a)
        app.saved(a)
        // Row 4 is the group plan the list showed.
        val row = store.get("lesson_plans", 4)
        assertEquals(listOf("Math club: number puzzles", "Solve number puzzles", "1", null), listOf("title", "objective", "group_id", "class_id").map { row.str(it) })
    }

    @Test
    fun aPeriodWithoutPlansAndAnUnreachableServer() {
        // Science has no plan for this period, so the empty view shows.
        val a = plans(periodIntent(PlansActivity::class.java, science, grade3, sunday, 1, class3A)).get()
        app.waitUntil("no plans") { a.view(R.id.noResultView).isShown }
        assertEquals(a.getString(R.string.no_lesson_plan_found), a.findViewById<TextView>(R.id.noResultMsg).text.toString())
        // The next day has no math plan.
        val otherDay = plans(periodIntent(PlansActivity::class.java, math, grade3, LocalDate.now().plusDays(1), 1, class3A)).get()
        app.waitUntil("no plans of that day") { otherDay.view(R.id.noResultView).isShown }
        // Points the API base property at a loopback address where the test expects no server, so
        // the next list shows the no-internet view.
        System.setProperty("sms.api.url", "http://127.0.0.1:1/api/v1/")
        val offline = plans().get()
        app.waitUntil("no internet") { offline.view(R.id.noInternetView).isShown }
    }
}
