/*
 * Checks the parent's disciplines screen for the child passed as the STUDENT_ID extra: paged
 * records, the empty state, a refused student and an unreachable server. A parent is signed in
 * before each test. Records are inserted straight into the server's store, and rows are read with
 * the list-screen helpers, which wait for the adapter count before scrolling to a row.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.disciplines

import android.content.Intent
import android.view.View
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.list
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.row
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.scrollToEnd
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import schoolserver.obj
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DisciplinesTest {
    @get:Rule
    val app = AppRule()

    @Before
    fun signIn() = app.signInParent()

    private fun open(student: Long): DisciplinesActivity =
        app.launch(DisciplinesActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DisciplinesActivity::class.java).putExtra("STUDENT_ID", student)).get()

    @Test
    fun childsDisciplineRecordsShowPaged() {
        // Eleven old records dated 2020-02-10 to 2020-02-20 join the fixture's two for child 101:
        // 13 in all, more than one page of 10.
        repeat(11) { app.server.store.insert("disciplines", obj("student_id" to 101L, "reason_id" to 4L, "note" to "Old $it", "date_at" to "2020-02-${10 + it}")) }
        val screen = open(101)
        // The first page holds exactly 10 rows, with the newest record, dated two days ago, first.
        val first = app.row(screen.list(), 0, n = 10)
        assertEquals(screen.getString(R.string.disciplines), screen.text(R.id.headerTV))
        assertEquals(listOf("Late to class", LocalDate.now().minusDays(2).toString(), "Arrived ten minutes late"),
            listOf(R.id.reasonTV, R.id.dateTV, R.id.noteTV).map { first.text(it) })
        scrollToEnd(screen.list())
        // After scrolling, the 13th row (index 12) is Old 0, the oldest inserted record, so the
        // list runs newest to oldest.
        assertEquals("Old 0", app.row(screen.list(), 12, n = 13).text(R.id.noteTV))
    }

    @Test
    fun emptyRefusedAndOfflineListsShowTheirStates() {
        val empty = open(102)
        app.waitUntil("empty message") { empty.findViewById<View>(R.id.noResultView).visibility == View.VISIBLE }
        assertEquals(empty.getString(R.string.no_content_msg), empty.text(R.id.noResultMsg))

        // Student 103 belongs to another parent; the server's refusal text shows in a dialog.
        open(103)
        app.waitUntil("error dialog") { app.dialogMessage() != null }
        assertEquals("This student is not yours.", app.dialogMessage())

        System.setProperty("sms.api.url", "http://127.0.0.1:1/api/v1/")
        val offline = open(101)
        app.waitUntil("network dialog") { app.dialogMessage() == offline.getString(R.string.internet_failed_msg) }
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, offline.findViewById<View>(R.id.progressBar).visibility)
    }
}
