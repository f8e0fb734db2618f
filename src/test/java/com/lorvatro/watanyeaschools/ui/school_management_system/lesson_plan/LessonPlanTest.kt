/*
 * Tests the parent's lesson plan and extra resources screens for the child given as STUDENT_ID. It
 * covers card texts, the link and attachment actions, the video overlay with its YouTube and
 * streamed players, the subject filter, paging and the empty state. A parent is signed in before
 * each test, and every screen opened goes into screens so it can be torn down afterwards. Video
 * checks read only the visible player: a YouTube video id, or the VideoView's URI through its
 * Robolectric shadow.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.VideoView
import com.google.android.youtube.player.YouTubePlayerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources.ExtraResourcesActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.frames
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.list
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.opened
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.row
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.scrollToEnd
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.text
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView
import schoolserver.obj
import java.time.LocalDate

/** Lesson plans and extra resources of a child: lists, filter, links, attachments and the video overlay. */
@RunWith(RobolectricTestRunner::class)
class LessonPlanTest {
    @get:Rule
    val app = AppRule()

    /**
     * Today's ISO date, which the fixture gives the first plan and the first resource.
     */
    private val today = LocalDate.now().toString()

    /**
     * Controllers of the screens opened in the current test.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun signIn() = app.signInParent()

    /** Screens of earlier tests must leave the EventBus, or they answer this test's filter events. */
    @After
    fun close() = screens.forEach { it.pause().stop().destroy() }

    /**
     * Child 101 unless told otherwise; the controller is recorded for teardown.
     */
    private fun <A : Activity> open(cls: Class<A>, student: Long = 101): A =
        app.launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("STUDENT_ID", student)).also { screens.add(it) }.get()

    /**
     * Taps the row's video image, lets layout run, and requires the overlay to be shown.
     */
    private fun playVideo(screen: Activity, i: Int) {
        app.row(screen.list(), i).findViewById<View>(R.id.videoImg).performClick()
        frames()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.videoLayout).visibility)
    }

    /**
     * The YouTube video id, or null while that player is hidden.
     */
    private fun youTubeId(screen: Activity): String? = screen.findViewById<YouTubePlayerView>(R.id.youTubePlayerView)
        .takeIf { it.visibility == View.VISIBLE }?.videoId

    /**
     * The streamed URI, or null while the VideoView is hidden.
     */
    private fun streamed(screen: Activity): String? = screen.findViewById<VideoView>(R.id.videoView)
        .takeIf { it.visibility == View.VISIBLE }?.let { shadowOf(it).videoURIString }

    private fun filterBySubject(screen: Activity, index: Int) {
        screen.findViewById<View>(R.id.filterBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Calls the dropdown's item listener directly with position index and a null parent, as if
        // that subject had been chosen.
        dialog.findViewById<AutoCompleteTextView>(R.id.subjectATV).let { it.onItemClickListener.onItemClick(null, it, index, index.toLong()) }
        dialog.findViewById<View>(R.id.applyFilterBtn).performClick()
    }

    @Test
    fun childsLessonPlansShowAndTheirLinkAttachmentAndVideoOpen() {
        val screen = open(LessonPlanActivity::class.java)
        // Child 101 has four plans; the first is today's mathematics plan.
        val first = app.row(screen.list(), 0, n = 4)
        assertEquals(listOf("Mathematics", "Fractions: halves and quarters", today, "Bring coloured pencils", "Name and compare halves and quarters"),
            listOf(R.id.subjectNameTV, R.id.titleTV, R.id.dateTV, R.id.notesTV, R.id.objectiveTV).map { first.text(it) })
        first.findViewById<View>(R.id.linkBtn).performClick()
        assertEquals("https://learn.school.example/fractions", app.opened(screen))
        first.findViewById<View>(R.id.downloadBtn).performClick()
        // Lets the attachments dialog lay out before its row is tapped.
        frames()
        app.row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0).performClick()
        assertEquals("https://files.school.example/lesson-plans/fractions-worksheet.pdf", app.opened(screen))
        ShadowDialog.getLatestDialog().dismiss()

        playVideo(screen, 0)
        // The first plan's video plays in the YouTube player.
        assertEquals("frac1intro0", youTubeId(screen))
        screen.findViewById<View>(R.id.closeVideoBtn).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.videoLayout).visibility)
    }

    @Test
    fun eachVideoPlaysInItsPlayerWhateverPlayedBefore() {
        val screen = open(LessonPlanActivity::class.java)
        // Row 2 streams a file and row 1 plays on YouTube; alternating them checks that each
        // switch picks the right player.
        playVideo(screen, 2)
        assertEquals("https://media.school.example/videos/plants.mp4", streamed(screen))
        screen.findViewById<View>(R.id.closeVideoBtn).performClick()
        // Closing the overlay stops the stream.
        assertEquals(ShadowVideoView.STOP, shadowOf(screen.findViewById<VideoView>(R.id.videoView)).currentVideoState)
        playVideo(screen, 1)
        assertEquals("arab2story1", youTubeId(screen))
        // Only one player is visible at a time.
        assertEquals(null, streamed(screen))
        playVideo(screen, 2)
        assertEquals("https://media.school.example/videos/plants.mp4", streamed(screen))
    }

    @Test
    fun eachExtraResourceVideoPlaysInItsPlayerWhateverPlayedBefore() {
        val screen = open(ExtraResourcesActivity::class.java)
        // Row 1 streams and row 0 plays on YouTube, checked in alternating order as for lesson
        // plans.
        playVideo(screen, 1)
        assertEquals("https://media.school.example/videos/water-cycle.mp4", streamed(screen))
        playVideo(screen, 0)
        assertEquals("times7table", youTubeId(screen))
        assertEquals(null, streamed(screen))
        playVideo(screen, 1)
        assertEquals("https://media.school.example/videos/water-cycle.mp4", streamed(screen))
    }

    @Test
    fun subjectFilterShowsEveryPlanOfThatSubject() {
        val screen = open(LessonPlanActivity::class.java)
        // Waits for all four unfiltered plans first, so the filtered count below cannot come from
        // the first load.
        app.row(screen.list(), 0, n = 4)
        filterBySubject(screen, 0)
        // The first subject has two plans, and the second is the club plan.
        app.waitUntil("filtered plans") { screen.list().adapter!!.itemCount == 2 }
        assertEquals("Math club: number puzzles", app.row(screen.list(), 1).text(R.id.titleTV))
    }

    @Test
    fun aChildWithoutSubjectsOrPlansSeesTheEmptyMessage() {
        // Child 102 is moved to class 99, which has no subjects or plans in the store.
        app.server.store.get("students", 102).addProperty("class_id", 99)
        val screen = open(LessonPlanActivity::class.java, 102)
        app.waitUntil("empty message") { screen.findViewById<View>(R.id.noResultView).visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.no_content_msg), screen.text(R.id.noResultMsg))
    }

    @Test
    fun extraResourcesSentToTheChildShowPagedAndFiltered() {
        // Eleven old resources for subject 3 and class 31, dated 2020-01-10 to 2020-01-20, join
        // the two fixture resources: 10 on the first page, 13 after scrolling.
        repeat(11) { app.server.store.insert("extra_resources", obj("subject_id" to 3L, "class_id" to 31L, "date" to "2020-01-${10 + it}", "note" to "Old note $it")) }
        val screen = open(ExtraResourcesActivity::class.java)
        val first = app.row(screen.list(), 0, n = 10)
        assertEquals(listOf("Mathematics", today, "Times tables practice"), listOf(R.id.subjectNameTV, R.id.dateTV, R.id.notesTV).map { first.text(it) })
        playVideo(screen, 0)
        assertEquals("times7table", youTubeId(screen))
        screen.findViewById<View>(R.id.closeVideoBtn).performClick()
        scrollToEnd(screen.list())
        app.waitUntil("page 2") { screen.list().adapter!!.itemCount == 13 }
        // The second subject leaves a single resource.
        filterBySubject(screen, 1)
        app.waitUntil("filtered resources") { screen.list().adapter!!.itemCount == 1 }
        assertEquals("Water cycle experiment", app.row(screen.list(), 0).text(R.id.notesTV))
    }
}
