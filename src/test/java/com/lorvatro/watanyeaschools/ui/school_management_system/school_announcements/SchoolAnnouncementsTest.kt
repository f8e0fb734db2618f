/*
 * Robolectric tests of the school announcements screen, opened with a "schoolId" extra while a
 * parent is signed in before each test. Tests seed announcements into the server store and then
 * check several things: paging as the list scrolls, the file and image actions of attachment rows,
 * a failed page being asked for again after a revoked session, announcements limited to the
 * child's school, and recycled view holders keeping nothing from an earlier binding. Rows are read
 * through the list, row and text helpers, and started screens through app.opened and
 * app.nextStarted.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.gson.JsonArray
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.list
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.opened
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.row
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.scrollToEnd
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.text
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import schoolserver.obj

@RunWith(RobolectricTestRunner::class)
class SchoolAnnouncementsTest {
    @get:Rule
    val app = AppRule()

    /**
     * Runs before every test, so open can launch the screen directly.
     */
    @Before
    fun signIn() = app.signInParent()

    private fun open(school: Long): SchoolAnnouncementsActivity = app.launch(SchoolAnnouncementsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SchoolAnnouncementsActivity::class.java).putExtra("schoolId", school)).get()

    @Test
    fun schoolAnnouncementsShowPagedAndOpenTheirImageOrFile() {
        // Eleven notices for school 1 join the three announcements the later rows 11 to 13 expect,
        // so 14 rows are expected after scrolling.
        repeat(11) { app.server.store.insert("announcements", obj("school_id" to 1L, "content" to "Notice $it", "attachments" to JsonArray())) }
        val screen = open(1)
        // The last inserted notice is first and the first page is expected to hold 10 rows, so the
        // list runs newest first and pages by ten.
        assertEquals("Notice 10", app.row(screen.list(), 0, n = 10).text(R.id.detailsTV))
        // Reaching the end asks for the next page; n = 14 then expects the whole list.
        scrollToEnd(screen.list())
        val prize = app.row(screen.list(), 11, n = 14)
        assertEquals(listOf("Omar Khaled Haddad", "Omar won the school reading prize."), listOf(R.id.titleTV, R.id.detailsTV).map { prize.text(it) })

        val file = app.row(screen.list(), 12)
        // A file row hides its image area and opens its file through linkBtn, whereas the image
        // row below starts FullImageActivity with the URL under "news_Image".
        assertEquals(View.GONE, file.findViewById<View>(R.id.imageLayout).visibility)
        file.findViewById<View>(R.id.linkBtn).performClick()
        assertEquals("https://files.school.example/ads/term-calendar.pdf", app.opened(screen))

        val image = app.row(screen.list(), 13)
        assertEquals("Sports day is on Thursday.", image.text(R.id.detailsTV))
        image.findViewById<View>(R.id.imageLayout).performClick()
        val full = app.nextStarted(screen)!!
        assertEquals(FullImageActivity::class.java.name, full.component!!.className)
        assertEquals("https://files.school.example/ads/sports-day.jpg", full.getStringExtra("news_Image"))
        // The captured intent is launched so that its close button can be checked to finish the
        // screen.
        val fullScreen = app.launch(FullImageActivity::class.java, full).get()
        fullScreen.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(fullScreen.isFinishing)
    }

    @Test
    fun aFailedPageIsAskedAgainAtTheNextScroll() {
        repeat(11) { app.server.store.insert("announcements", obj("school_id" to 1L, "content" to "Notice $it", "attachments" to JsonArray())) }
        val screen = open(1)
        app.row(screen.list(), 0, n = 10)
        // The session lapses, so page 2 is refused; signed in again, the next scroll to the end asks for it.
        app.server.store.revoke(SharedPreferenceHelper.getUserData()!!.access_token!!)
        scrollToEnd(screen.list())
        // The refusal shows as a dialog carrying the server's message, and it is dismissed before
        // signing in again.
        app.waitUntil("refusal") { app.dialogMessage() == "Unauthenticated." }
        ShadowDialog.getLatestDialog().dismiss()
        app.signInParent()
        // Jumping back to the top first makes the next scrollToEnd move the list again, giving the
        // screen a new scroll to the end.
        screen.list().scrollToPosition(0)
        scrollToEnd(screen.list())
        assertEquals("Sports day is on Thursday.", app.row(screen.list(), 13, n = 14).text(R.id.detailsTV))
    }

    @Test
    fun announcementsAreThoseOfTheChildsSchool() {
        // The new school, student 102's school_id and the announcement all use 2, so opening
        // school 2 is expected to show just that one row (n = 1).
        app.server.store.insert("schools", obj("name" to "Al Watan Girls School"))
        app.server.store.get("students", 102).addProperty("school_id", 2)
        app.server.store.insert("announcements", obj("school_id" to 2L, "content" to "Girls school open day", "attachments" to JsonArray()))
        val screen = open(2)
        assertEquals("Girls school open day", app.row(screen.list(), 0, n = 1).text(R.id.detailsTV))
    }

    @Test
    fun recycledRowsShowTheirOwnTitleAndColour() {
        val screen = open(1)
        val ad = { student: UserResponse.Student? -> SchoolAnnouncementsResponse.Data(null, "text", student, listOf<Attachment>()) }
        val student = Gson().fromJson("{\"full_name\": \"Omar Khaled Haddad\"}", UserResponse.Student::class.java)
        // One holder is bound in turn to rows 0, 1 and 4. Row 1 has a student, so its title must
        // show, and row 4 is checked after it so that a colour left from an earlier binding would
        // be caught.
        val adapter = SchoolAnnouncementsAdapter(screen, listOf(ad(null), ad(student), ad(null), ad(null), ad(null)))
        // The holder is made once for the view type of row 0 with a bare FrameLayout parent and
        // then reused for each bind, as recycling would.
        val holder = adapter.createViewHolder(FrameLayout(screen), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.titleTV).visibility)
        adapter.bindViewHolder(holder, 4)
        assertEquals(ContextCompat.getColor(screen, R.color.yellow), (holder.itemView.findViewById<View>(R.id.colorView).background as ColorDrawable).color)

        // An image row reused for an announcement without one no longer opens the earlier image.
        val photo = Gson().fromJson("{\"url\": \"https://files.school.example/ads/sports-day.jpg\", \"mime\": \"image/jpeg\"}", Attachment::class.java)
        val images = SchoolAnnouncementsAdapter(screen, listOf(SchoolAnnouncementsResponse.Data(null, "text", null, listOf(photo)), ad(null)))
        val row = images.createViewHolder(FrameLayout(screen), images.getItemViewType(0))
        images.bindViewHolder(row, 0)
        images.bindViewHolder(row, 1)
        row.itemView.findViewById<View>(R.id.imageLayout).performClick()
        // A null next intent shows that the click on the reused image area started nothing.
        assertEquals(null, app.nextStarted(screen))
    }
}
