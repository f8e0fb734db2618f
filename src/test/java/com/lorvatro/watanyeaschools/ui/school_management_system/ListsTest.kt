/*
 * Tests the assessment, homework and weekly plan list screens for a parent's child: their cards,
 * attachments and links, the subject filter, paging in pages of ten rows, and what happens when a
 * page or the subject list fails. cards turns each row into the chosen views' texts joined by "|",
 * with "-" for a hidden view, so a whole list compares in one assertEquals. Row counts in the
 * tests add the server's fixed rows to any rows a test adds before signing in.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_system.assessments.AssessmentsActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.home_work.HomeWorkActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan.WeeklyPlanActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Assessments and weekly plans, and what the list screens share. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    @get:Rule
    val app = AppRule()

    /**
     * ISO date n days from today; day(-3) is three days ago.
     */
    private fun day(n: Long) = LocalDate.now().plusDays(n).toString()

    /**
     * One string per row; for ids title and date a row reads "Title|-" when its date view is
     * hidden.
     */
    private fun cards(a: Activity, vararg ids: Int): List<String> = a.list().let { rv ->
        (0 until rv.adapter!!.itemCount).map { i -> rv.row(i).let { v -> ids.joinToString("|") { if (v.shown(it)) v.text(it) else "-" } } }
    }

    /** Names in the attachments dialog; opens the first one. */
    private fun openFirstAttachment(): List<String> {
        // Reads the latest dialog, which is the attachments list the download button opened.
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        val names = (0 until rv.adapter!!.itemCount).map { rv.row(it).text(R.id.tv_file_name) }
        rv.row(0).performClick()
        return names
    }

    @Test
    fun assessmentsOfTheChildBySubjectWithTheirAttachments() {
        app.signInParent()
        val a = app.open(AssessmentsActivity::class.java, 101)
        app.rows(a, 4)
        // Cards come latest date first: in two days, yesterday, then three and ten days ago.
        assertEquals(listOf("Science|Plants and seeds|${day(2)}|Assessment", "Mathematics|Math club challenge|${day(-1)}|Assessment",
            "Mathematics|Fractions quiz|${day(-3)}|Quiz", "Arabic|Reading comprehension test|${day(-10)}|Exam"),
            cards(a, R.id.subjectNameTV, R.id.titleTV, R.id.dateTV, R.id.typeTV))
        // Only the third card has attachments, so only its download button shows.
        assertEquals(listOf(false, false, true, false), (0..3).map { a.list().row(it).shown(R.id.downloadBtn) })

        a.list().row(2).findViewById<View>(R.id.downloadBtn).performClick()
        // The dialog lists both attachments, and tapping the first opens its file in the browser.
        assertEquals(listOf("fractions-quiz.pdf", "answer-sheet.png"), openFirstAttachment())
        assertEquals("https://files.school.example/assessments/fractions-quiz.pdf", browsed(a))

        // Filtering to one subject leaves its two assessments, still latest first.
        filter(a, subject = "Mathematics")
        app.rows(a, 2)
        assertEquals(listOf("Math club challenge", "Fractions quiz"), cards(a, R.id.titleTV))
    }

    @Test
    fun weeklyPlansOfTheChildBySubjectWithLinkAndFile() {
        app.signInParent()
        val a = app.open(WeeklyPlanActivity::class.java, 101)
        app.rows(a, 2)
        assertEquals(listOf("Fractions week|Compare and add simple fractions|Mathematics|From: ${day(-2)}|To: ${day(4)}|fractions-week-plan.pdf",
            "Reading week|Read and retell a short story|Arabic|From: ${day(-9)}|To: ${day(-3)}|-"),
            cards(a, R.id.planTitleTV, R.id.objectiveTV, R.id.subjectNameTV, R.id.fromDateBtn, R.id.toDateBtn, R.id.fileNameTV))
        val plan = a.list().row(0)
        plan.findViewById<View>(R.id.linkBtn).performClick()
        assertEquals("https://learn.school.example/fractions-week", browsed(a))
        plan.findViewById<View>(R.id.downloadBtn).performClick()
        assertEquals("https://files.school.example/plans/fractions-week-plan.pdf", browsed(a))
        // The second plan has no link, so its link button is hidden; its file name also shows as
        // "-".
        assertTrue(!a.list().row(1).shown(R.id.linkBtn))

        filter(a, subject = "Arabic")
        app.rows(a, 1)
        assertEquals(listOf("Reading week"), cards(a, R.id.planTitleTV))
    }

    /** Scrolls to the end of the first page; the second page must add its rows once. */
    private fun pages(a: Activity, total: Int, title: Int) {
        // The first page holds ten rows; reaching row 9 is the scroll to the end that asks for the
        // next page.
        app.waitUntil("first page") { a.list().adapter!!.itemCount >= 10 }
        a.list().row(9)
        app.rows(a, total)
        // Scrolling to the last row and waiting again checks that no further page adds rows.
        a.list().row(total - 1)
        app.rows(a, total)
        // Distinct titles equal the total, so no row arrived twice.
        assertEquals(total, cards(a, title).toSet().size)
    }

    @Test
    fun laterPagesAddToEarlierOnes() {
        // Eight added to the four fixed assessments gives 12 rows, which takes two pages.
        app.add("assessments", 8) { row("teacher_id" to 7, "subject_id" to 1, "class_id" to 31, "title" to "Quiz $it", "type" to 2, "date" to "2024-10-${10 + it}") }
        // Ten added to the two fixed plans also gives 12 rows.
        app.add("weekly_plans", 10) { row("teacher_id" to 7, "subject_id" to 1, "class_id" to 31, "title" to "Plan $it", "from" to "2024-10-${10 + it}", "to" to "2024-10-${10 + it}") }
        app.signInParent()
        pages(app.open(AssessmentsActivity::class.java, 101), 12, R.id.titleTV)
        pages(app.open(WeeklyPlanActivity::class.java, 101), 12, R.id.planTitleTV)
    }

    @Test
    fun aFailedPageIsAskedAgainAndAFilterDropsThePageStillLoading() {
        // Twenty added to the four fixed assessments gives 24 rows, so three pages of ten.
        app.add("assessments", 20) { row("teacher_id" to 8, "subject_id" to 3, "class_id" to 31, "title" to "Reading $it", "type" to 2, "date" to "2024-10-${10 + it}") }
        app.signInParent()
        val a = app.open(AssessmentsActivity::class.java, 101)
        app.rows(a, 10)
        // The session lapses, so page 2 is refused; signed in again, the next scroll to the end asks for it.
        app.server.store.revoke(SharedPreferenceHelper.getUserData()!!.access_token!!)
        a.list().row(9)
        app.waitUntil("refusal") { app.dialogMessage() == "Unauthenticated." }
        // Dismissed before signing in again so the next steps work on the list itself.
        ShadowDialog.getLatestDialog().dismiss()
        app.signInParent()
        // Scrolling back to the top and down again makes a new scroll to the end, which asks for
        // page 2 again and brings 20 rows.
        a.list().row(0)
        a.list().row(9)
        app.rows(a, 20)

        // A filter applied while page 3 is still loading shows its own rows alone.
        a.list().scrollBy(0, 1_000_000)
        // The rows from the page 3 reply that arrives later must not be joined to the filtered
        // rows.
        filter(a, subject = "Mathematics")
        // Waiting until the progress bar is gone makes sure loading has ended before the rows are
        // read.
        app.waitUntil("filtered assessments") { !a.findViewById<View>(R.id.progressBar).isShown && a.list().adapter!!.itemCount >= 2 }
        assertEquals(listOf("Math club challenge", "Fractions quiz"), cards(a, R.id.titleTV))
    }

    private val screens = listOf(AssessmentsActivity::class.java, HomeWorkActivity::class.java, WeeklyPlanActivity::class.java)

    @Test
    fun aChildWithoutSubjectsStillGetsTheLists() {
        // Empties the teaching table before sign-in so the child has no subjects.
        app.server.store.table("teaching").let { while (it.size() > 0) it.remove(0) }
        app.signInParent()
        // Each screen still lists the child's fixed rows: four assessments, three homework items
        // and two plans.
        screens.zip(listOf(4, 3, 2)).forEach { (cls, n) -> app.rows(app.open(cls, 101), n) }
    }

    @Test
    fun subjectsThatFailToLoadLeaveTheEmptyState() {
        app.signInParent()
        for (cls in screens) {
            val a = app.open(cls, 103)
            // Child 103 is refused by the server with this message, so each screen waits for that
            // dialog.
            app.waitUntil("error for ${cls.simpleName}") { app.dialogMessage() == "This student is not yours." }
            // The list shows its empty state after the error.
            assertTrue(a.findViewById<View>(R.id.noResultView).isShown)
            ShadowDialog.getLatestDialog().dismiss()
        }
    }
}
