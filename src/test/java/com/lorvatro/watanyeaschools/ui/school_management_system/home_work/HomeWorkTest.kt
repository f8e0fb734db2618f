/*
 * Tests the parent's homework screen for child 101: card contents, links and attachments, the
 * subject filter, answer uploads and paging. PickedFiles plays a file manager's content provider.
 * A test writes a file into the temporary folder and registers its bytes with the shadow content
 * resolver. It then returns the content URI as the chooser's result, after which the screen shows
 * an upload dialog that send confirms. Cards are compared as strings that join each row's views
 * with | and put - for hidden views.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.home_work

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_system.add
import com.lorvatro.watanyeaschools.ui.school_management_system.browsed
import com.lorvatro.watanyeaschools.ui.school_management_system.filter
import com.lorvatro.watanyeaschools.ui.school_management_system.list
import com.lorvatro.watanyeaschools.ui.school_management_system.open
import com.lorvatro.watanyeaschools.ui.school_management_system.row
import com.lorvatro.watanyeaschools.ui.school_management_system.rows
import com.lorvatro.watanyeaschools.ui.school_management_system.shown
import com.lorvatro.watanyeaschools.ui.school_management_system.text
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A file manager's provider: names, sizes and type of the files of [dir] as content://picked/<name>; the tests register their contents. */
class PickedFiles : ContentProvider() {
    /**
     * Folder whose files the provider describes; it must be set before the provider is created.
     */
    companion object { lateinit var dir: File }
    /**
     * The URI's last path segment is the file name, so a URI ending in a.pdf maps to a.pdf in dir.
     */
    private fun file(uri: Uri) = File(dir, uri.lastPathSegment!!)
    override fun onCreate() = true
    /**
     * Every URI reports a PDF type, whatever the file is.
     */
    override fun getType(uri: Uri) = "application/pdf"
    /**
     * Returns a one-row cursor for the requested columns, or name and size by default: SIZE gets
     * the file's length and every other column gets its name. A missing file has length 0.
     */
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        (projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).let { cols ->
            MatrixCursor(cols).apply { addRow(cols.map { if (it == OpenableColumns.SIZE) file(uri).length() else file(uri).name }) }
        }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class HomeWorkTest {
    @get:Rule
    val app = AppRule()
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Date n days from today in ISO form, e.g. day(-1) is yesterday, matching the fixture dates
     * that are relative to the run day.
     */
    private fun day(n: Long) = LocalDate.now().plusDays(n).toString()

    /**
     * An empty but shown view gives an empty field, as in the || of the expected strings, while a
     * hidden view gives -.
     */
    private fun cards(a: Activity, vararg ids: Int): List<String> = a.list().let { rv ->
        (0 until rv.adapter!!.itemCount).map { i -> rv.row(i).let { v -> ids.joinToString("|") { if (v.shown(it)) v.text(it) else "-" } } }
    }

    private fun shown(a: Activity, id: Int) = (0 until a.list().adapter!!.itemCount).map { a.list().row(it).shown(id) }

    private fun click(a: Activity, row: Int, id: Int) = a.list().row(row).findViewById<View>(id).performClick()

    /**
     * Signs in the parent, opens the homework of student 101 and waits for the fixture's three
     * cards.
     */
    private fun screen(): HomeWorkActivity {
        app.signInParent()
        return app.open(HomeWorkActivity::class.java, 101).also { app.rows(it, 3) }
    }

    @Test
    fun homeworkOfTheChildWithDatesEvaluationLinksAndFiles() {
        val a = screen()
        // Degree-marked items show their total. The grade-marked one has no total view, hence -,
        // and only it carries an evaluation and a teacher note.
        assertEquals(listOf("Science|Plant diary|${day(-1)}|Watch a bean seed grow for a week and draw it every day.|Degree|10||",
            "Mathematics|Fractions worksheet|${day(-2)}|Solve exercises 1 to 10 on page 42.|Degree|20||",
            "Arabic|Essay: my school|${day(-9)}|Write one page about your school.|Grade|-|Excellent|Well organised ideas."),
            cards(a, R.id.subjectNameTV, R.id.titleTV, R.id.dateTV, R.id.instructionsTV, R.id.degreeGradeTV, R.id.totalDegreeTV, R.id.evaluationTV, R.id.teacherNoteTV))
        // The second card's publish, due and closing dates and times; the times keep their
        // seconds.
        assertEquals("${day(-2)}|07:30:00|${day(3)}|08:00:00|${day(5)}|23:59:00",
            cards(a, R.id.publishDateTV, R.id.publishTimeTV, R.id.dueDateTV, R.id.dueTimeTV, R.id.closingDateTV, R.id.closingTimeTV)[1])
        // The first two items can take an answer. The third offers no upload, but it has a link to
        // material already handed in.
        assertEquals(listOf(true, true, false), shown(a, R.id.uploadBtn))
        assertEquals(listOf(false, false, true), shown(a, R.id.materialLinkBtn))

        click(a, 1, R.id.linkBtn)
        assertEquals("https://learn.school.example/fractions", browsed(a))
        click(a, 1, R.id.downloadBtn)
        // Download opens a dialog listing the attachments; tapping the first entry opens that
        // file.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        assertEquals("https://files.school.example/homework/fractions-worksheet.pdf", browsed(a))
        click(a, 2, R.id.materialLinkBtn)
        assertEquals("https://files.school.example/answers/my-school.pdf", browsed(a))

        // Filtering by Science leaves one card.
        filter(a, subject = "Science")
        app.rows(a, 1)
        assertEquals(listOf("Plant diary"), cards(a, R.id.titleTV))
    }

    @Test
    fun aClosingTimeWithoutSecondsLeavesUploadOpen() {
        // Sets homework 3 to close in two days at a time with no seconds; upload must still be
        // offered exactly as without this change.
        app.server.store.get("homework", 3).apply { addProperty("closing_date", day(2)); addProperty("closing_time", "23:59") }
        assertEquals(listOf(true, true, false), shown(screen(), R.id.uploadBtn))
    }

    /** Taps upload on a row and picks the file through the chooser. */
    private fun pick(a: HomeWorkActivity, row: Int, uri: Uri) {
        // Grants storage permissions first, so the upload tap goes to the chooser and not to a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(a, row, R.id.uploadBtn)
        val chooser = shadowOf(a).nextStartedActivityForResult.intent
        val get = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The screen starts a chooser wrapping ACTION_GET_CONTENT for any MIME type.
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_GET_CONTENT, "*/*"), listOf(chooser.action, get.action, get.type))
        // Returns the URI as the chooser's result, as a file manager would.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Creates the provider under authority picked on first use only; dir is set first so that its
     * queries find the test's files.
     */
    private val provider by lazy { PickedFiles.dir = tmp.root; Robolectric.setupContentProvider(PickedFiles::class.java, "picked") }

    /** A picked file as the file manager hands it over; with no text the file does not exist. */
    private fun picked(name: String, text: String? = null): Uri {
        // Touching the lazy value makes sure the provider exists.
        provider
        val uri = Uri.parse("content://picked/$name")
        // With text, the file is written for the size query and the same bytes are registered for
        // reading; without text neither exists, so reading fails.
        text?.let { File(tmp.root, name).writeText(it); shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, it.byteInputStream()) }
        return uri
    }

    /** Waits for the upload dialog and sends; returns the file name it showed. */
    private fun send(): String {
        // The latest dialog is recognised as the upload dialog by its send button.
        app.waitUntil("upload dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.sendFileBtn) != null }
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<View>(R.id.sendFileBtn).performClick()
        return d.findViewById<android.widget.TextView>(R.id.fileName).text.toString()
    }

    @Test
    fun parentUploadsAnAnswerAndSeesItOnTheHomework() {
        val a = screen()
        pick(a, 1, picked("fractions-answer.pdf", "1/2 + 1/4 = 3/4"))
        assertEquals("fractions-answer.pdf", send())
        // The material link appears on row 1 once the uploaded answer is attached to that
        // homework.
        app.waitUntil("uploaded file on the homework") { a.list().row(1).shown(R.id.materialLinkBtn) }
        assertEquals("Your answer was uploaded.", ShadowToast.getTextOfLatestToast())
        // Still three cards: the upload updated its row rather than adding one.
        assertEquals(3, a.list().adapter!!.itemCount)
        click(a, 1, R.id.materialLinkBtn)
        // The link serves back the bytes that were uploaded.
        assertEquals("1/2 + 1/4 = 3/4", URL(browsed(a)).readText())
    }

    @Test
    fun tooLargeUnreadableOrClosedAnswersAreRefused() {
        val a = screen()
        // setLength makes a 251 MiB file without writing data, just over the 250 MB limit; it is
        // passed as a plain file URI.
        val big = tmp.newFile("video.mp4").also { RandomAccessFile(it, "rw").use { f -> f.setLength(251L * 1024 * 1024) } }
        pick(a, 1, Uri.fromFile(big))
        // The size check refuses it before any upload dialog.
        assertEquals("The file must not be larger than 250 MB", app.dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()

        // No file and no registered stream, so reading the picked URI fails.
        pick(a, 1, picked("missing.pdf"))
        app.waitUntil("unreadable") { app.dialogMessage() == "The file could not be read" }
        ShadowDialog.getLatestDialog().dismiss()

        // Child 101's existing submission for homework 1, edited in place in the store.
        val copy = app.server.store.rows("homework_submissions").first { it["homework_id"].asLong == 1L && it["student_id"].asLong == 101L }
        // Marked as evaluated, so the server refuses the next upload.
        copy.addProperty("has_evaluate", true)
        pick(a, 1, picked("late.pdf", "late"))
        send()
        app.waitUntil("refusal") { app.dialogMessage() == "This homework has already been evaluated." }
        // The refused upload leaves the attachment null.
        assertTrue(copy["attachment"].isJsonNull)
    }

    @Test
    fun laterPagesAddToEarlierOnesAndAnUploadReloadsItsPageInPlace() {
        // Eleven more class-31 items join the three fixture items, 14 in all, more than a page of
        // 10.
        app.add("homework", 11) { row("teacher_id" to 8, "subject_id" to 2, "class_id" to 31, "title" to "Task $it", "date" to "2024-11-${10 + it}",
            "publish_date" to "2024-11-${10 + it}", "publish_time" to "08:00:00", "note" to "Task $it", "correction" to 1, "total_degree" to "5") }
        app.signInParent()
        val a = app.open(HomeWorkActivity::class.java, 101)
        app.waitUntil("first page") { a.list().adapter!!.itemCount >= 10 }
        a.list().row(9)
        app.rows(a, 14)
        // Row 12 came from the second page.
        pick(a, 12, picked("task.pdf", "done"))
        send()
        app.waitUntil("uploaded file on row 12") { a.list().row(12).shown(R.id.materialLinkBtn) }
        // Fourteen distinct titles: after the upload the reloaded page replaced its own rows, with
        // none doubled or lost.
        assertEquals(14, cards(a, R.id.titleTV).toSet().size)
    }
}
