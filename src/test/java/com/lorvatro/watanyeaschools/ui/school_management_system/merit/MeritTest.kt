/*
 * Robolectric tests of the merit screen, opened for a student id passed under the "STUDENT" extra
 * and served by the test server behind AppRule. The first test signs in a parent and checks the
 * first merit card's fields, the merit count and total, and the certificate list, and that tapping
 * a certificate opens its file. The second test signs in a parent whose child has no merits and
 * expects the empty message with the content container hidden.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit

import android.content.Intent
import android.view.View
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.list
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.opened
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.row
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.text
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MeritTest {
    @get:Rule
    val app = AppRule()

    /**
     * Does not sign in, so each test signs in first; get() hands back the launched activity for
     * reading its views.
     */
    private fun open(student: Long): MeritActivity =
        app.launch(MeritActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MeritActivity::class.java).putExtra("STUDENT", student)).get()

    @Test
    fun childsMeritCountMedalsCertificatesAndCardsShow() {
        app.signInParent()
        val screen = open(101)
        // n = 2 matches the two merit items whose count is asserted further down.
        val card = app.row(screen.list(), 0, n = 2)
        // Expected dates are computed from today, so the assertion holds whatever day the test
        // runs.
        assertEquals(listOf(LocalDate.now().minusDays(1).toString(), "+1", "Behaviour", "Helped a classmate with fractions", "Helping classmates"),
            listOf(R.id.dateTV, R.id.countTV, R.id.typeTV, R.id.noteTV, R.id.reasonTV).map { card.text(it) })
        // The certificate part fills in separately from the merit list, so the test waits for its
        // text before reading the count and certificates.
        app.waitUntil("merit count") { screen.text(R.id.certificatesTV).isNotEmpty() }
        assertEquals("Marks + 2", screen.text(R.id.meritsCountTV))
        assertEquals(2, screen.list(R.id.meritsRecycler).adapter!!.itemCount)
        assertEquals("Certificates: 1", screen.text(R.id.certificatesTV))
        val certificate = app.row(screen.list(R.id.certificatesRecycler), 0)
        assertEquals(LocalDate.now().minusDays(20).toString(), certificate.text(R.id.tv_certificate_date))
        certificate.performClick()
        assertEquals("https://files.school.example/certificates/omar-term1.pdf", app.opened(screen))
    }

    @Test
    fun aChildWithoutMeritsSeesTheEmptyMessage() {
        app.signIn("parent2", "parent-pass")
        val screen = open(103)
        // The empty state is shown only once loading ends, so the test waits for noResultView
        // before checking the message and that containerLayout is GONE.
        app.waitUntil("empty message") { screen.findViewById<View>(R.id.noResultView).visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.no_merits_found), screen.text(R.id.noResultMsg))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.containerLayout).visibility)
    }
}
