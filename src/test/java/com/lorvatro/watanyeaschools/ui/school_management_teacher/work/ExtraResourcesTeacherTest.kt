/*
 * Robolectric tests cover the teacher's extra-resources list and its add and edit form, using a
 * small read-only ContentProvider that serves files from a temporary folder so the form's file
 * chooser can be answered with content URIs. A test opens the list from the lesson-plan menu and
 * then uses the form helper, which creates the form while holding the store's lock. It fills the
 * link, note, send-to spinner and student checkboxes, attaches files through pick, and then calls
 * save. Results are checked against the store's extra_resources rows, its uploaded files and the
 * parent-side requests. Edit tests first wait for the row's old data to appear, since the form
 * loads it from the server. The seeded row 1 carries attachment 61 and video 62.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.work

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources.AddExtraResourceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import schoolserver.obj
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate

/** A file manager's provider for content://workfiles/<name>, serving the files of [dir]. */
class WorkFiles : ContentProvider() {
    /**
     * Shared by every query; pick sets it before any URI is resolved.
     */
    companion object { lateinit var dir: File }
    override fun onCreate() = true
    /**
     * The type is chosen by extension: a name ending in ".mp4" is "video/mp4", and any other name
     * is a PDF.
     */
    override fun getType(uri: Uri) = if (uri.lastPathSegment!!.endsWith(".mp4")) "video/mp4" else "application/pdf"
    /**
     * Builds one row with a value for each requested column: OpenableColumns.SIZE gets the file's
     * length, and every other column gets its name. The caller must pass a projection, because the
     * columns come from it.
     */
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        File(dir, uri.lastPathSegment!!).let { f -> MatrixCursor(projection!!).apply { addRow(projection.map { if (it == OpenableColumns.SIZE) f.length() else f.name }) } }
    /**
     * The provider is read-only: inserts give no URI, and deletes and updates touch 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ExtraResourcesTeacherTest {
    @get:Rule
    val app = AppRule()
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Returns null once the row is deleted.
     */
    private fun row(id: Long) = app.server.store.rows("extra_resources").firstOrNull { it["id"].asLong == id }

    private fun list(): Pair<ActivityController<ExtraResourcesTeacherActivity>, ExtraResourcesTeacherActivity> {
        app.signInTeacher()
        val c = app.start<ExtraResourcesTeacherActivity>(app.fromMenu("Lesson plan", "Extra resources"))
        // A missing adapter counts as 0, so the wait lasts until at least one row is bound.
        app.waitUntil("rows") { (c.get().list().adapter?.itemCount ?: 0) > 0 }
        return c to c.get()
    }

    /** Opens the form; the server holds its replies until the form is laid out, as on a device. */
    private fun form(a: Activity, pos: Int? = null): AddExtraResourceActivity {
        // With no position, the add button is tapped; otherwise the edit button of that card is
        // tapped.
        if (pos == null) a.click(R.id.addBtn) else a.click(pos, R.id.editBtn)
        val intent = app.awaitStarted(a)
        // The store's lock is held while the form is created and the looper runs for 50 ms, so
        // server replies that need the store wait until the form is laid out.
        return synchronized(app.server.store) {
            app.start<AddExtraResourceActivity>(intent).get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        }
    }

    private fun sendTo(f: AddExtraResourceActivity, position: Int) {
        // Spinner position p is stored as send_to p + 1. Position 1 gives 2 ("Several students")
        // and position 2 gives 3. Idling lets the selection listener run, and that listener clears
        // ticked students.
        f.findViewById<Spinner>(R.id.sendToSpinner).setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun students(f: AddExtraResourceActivity): RecyclerView = f.list(R.id.studentsRecyclerView)

    /**
     * Returns the labels of the ticked checkboxes, in list order.
     */
    private fun checked(f: AddExtraResourceActivity) = (0 until students(f).adapter!!.itemCount).map { students(f).row(it).findViewById<CheckBox>(R.id.checkbox) }
        .filter { it.isChecked }.map { it.text.toString() }

    private fun tick(f: AddExtraResourceActivity, name: String) {
        // Students load after the form opens; first throws if no checkbox carries the name.
        app.waitUntil("students") { (students(f).adapter?.itemCount ?: 0) > 0 }
        (0 until students(f).adapter!!.itemCount).map { students(f).row(it).findViewById<CheckBox>(R.id.checkbox) }.first { it.text == name }.performClick()
    }

    /** Picks a file through the chooser that the attachment or video button opens. */
    private fun pick(f: AddExtraResourceActivity, button: Int, name: String, text: String) {
        // The provider is set up on each call, so a test can pick several files.
        WorkFiles.dir = tmp.root
        Robolectric.setupContentProvider(WorkFiles::class.java, "workfiles")
        val uri = Uri.parse("content://workfiles/$name")
        // The file on disk gives the provider a size to report, and the registered stream is what
        // a read through the resolver returns.
        File(tmp.root, name).writeText(text)
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, text.byteInputStream())
        // The storage permissions are granted ahead so the button goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        f.click(button)
        // The chooser is answered as if the user picked the content URI.
        val chooser = shadowOf(f).nextStartedActivityForResult.intent
        shadowOf(f).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun files(f: AddExtraResourceActivity, id: Int) = f.list(id).adapter!!.itemCount

    private fun save(f: AddExtraResourceActivity) {
        f.click(R.id.addBtn)
        app.waitUntil("saved") { f.isFinishing }
        assertEquals("Completed successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePeriodsExtraResourcesShowWithLinkAndFilesAndOneIsDeletedAfterConfirming() {
        val (_, a) = list()
        app.rows(a, 1)
        // Seeded row 1 goes to all students and is dated today.
        assertEquals(listOf("$today|All students|Times tables practice"), a.cards(R.id.dateTV, R.id.sendToTV, R.id.noteTV))
        a.click(0, R.id.linkBtn)
        assertEquals("https://learn.school.example/times-tables", app.nextStarted(a)!!.dataString)
        a.click(0, R.id.attachmentsBtn)
        // Row 1's attachment and its video make the two items in the dialog.
        assertEquals(2, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        ShadowDialog.getLatestDialog().dismiss()

        a.click(0, R.id.deleteBtn)
        assertEquals("Do you want to delete this extra resource?", dialogText(R.id.msg2TV))
        tapInDialog(R.id.agreeBtn)
        app.waitUntil("row removed") { a.list().adapter!!.itemCount == 0 }
        assertNull(row(1))
    }

    @Test
    fun aResourceForSomeStudentsIsAddedWithUploadedFilesThenEditedAndAFileDeleted() {
        val (c, a) = list()
        val add = form(a)
        assertEquals("Add extra resource", add.text(R.id.titleTV))
        add.findViewById<EditText>(R.id.hyperLinkET).setText("https://learn.school.example/decimals")
        add.findViewById<EditText>(R.id.notesEt).setText("Decimals practice")
        // Position 1 is "Several students", so the chosen student is stored in students.
        sendTo(add, 1)
        tick(add, "Omar Haddad")
        pick(add, R.id.attachmentBtn, "decimals.pdf", "0.5 = 1/2")
        app.waitUntil("attachment") { files(add, R.id.attachmentsRecyclerView) == 1 }
        pick(add, R.id.videosBtn, "decimals.mp4", "video bytes")
        app.waitUntil("video") { files(add, R.id.videosRecyclerView) == 1 }
        save(add)
        // The store seeds four rows, so the new one gets id 5.
        val added = row(5)!!
        // JSON strings keep their quotes in toString(), so trim removes them. The expected send_to
        // is 2, and class, subject and period 31, 1 and 1 come from the opened period.
        assertEquals("2 [101] Decimals practice https://learn.school.example/decimals $today 31 1 1",
            listOf("send_to", "students", "note", "hyper_link", "date", "class_id", "subject_id", "period_id").joinToString(" ") { added[it].toString().trim('"') })
        val file = added.getAsJsonArray("attachments")[0].asJsonObject
        // Reading the stored URL gives back the picked file's text, so the upload reached the
        // server.
        assertEquals("0.5 = 1/2", URL(file["url"].asString).readText())
        assertEquals("decimals.mp4", added.getAsJsonArray("videos")[0].asJsonObject["name"].asString)
        // Only student 101 was ticked, so only that student's parent-side request includes the
        // file URL.
        assertEquals(listOf(true, false), listOf(101, 103).map { app.parentGets(if (it == 101) 10 else 11, "extra-resource", "student_id" to "$it").contains(file["url"].asString) })
        c.back()
        app.rows(a, 2)
        assertEquals("$today|Several students|Decimals practice", a.cards(R.id.dateTV, R.id.sendToTV, R.id.noteTV).first())

        val edit = form(a, 0)
        app.waitUntil("old data") { edit.text(R.id.notesEt) == "Decimals practice" }
        assertEquals(listOf("Edit extra resource", "https://learn.school.example/decimals"), listOf(edit.text(R.id.titleTV), edit.text(R.id.hyperLinkET)))
        assertEquals(listOf("Omar Haddad"), checked(edit))
        // Removes the uploaded attachment before the save; the saved row must then hold no
        // attachments, keep its video, and the deleted file must be gone from the store's files.
        edit.list(R.id.attachmentsRecyclerView).row(0).findViewById<View>(R.id.bt_delete).performClick()
        save(edit)
        assertEquals(0, added.getAsJsonArray("attachments").size())
        assertEquals(1, added.getAsJsonArray("videos").size())
        assertNull(app.server.store.files[file["id"].asLong])
    }

    @Test
    fun aPickedFileInTheRowOfADeletedServerFileOpensNoLink() {
        val (_, a) = list()
        val f = form(a, 0)
        // The server's attachment is row 0, and the picked file is added after it as row 1.
        app.waitUntil("old data") { files(f, R.id.attachmentsRecyclerView) == 1 }
        pick(f, R.id.attachmentBtn, "decimals.pdf", "0.5 = 1/2")
        app.waitUntil("attachment") { files(f, R.id.attachmentsRecyclerView) == 2 }
        // Deleting row 0 moves the picked file up to row 0. Tapping it then must not start a view
        // intent that uses the deleted file's link.
        f.list(R.id.attachmentsRecyclerView).row(0).findViewById<View>(R.id.bt_delete).performClick()
        f.list(R.id.attachmentsRecyclerView).row(0).performClick()
        // The started activities are drained until there are none left.
        assertNull(generateSequence { shadowOf(f).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun aWrongLinkAndMissingStudentsShowTheirErrorsAndNothingIsSent() {
        val (_, a) = list()
        val f = form(a)
        f.findViewById<EditText>(R.id.hyperLinkET).setText("not a link")
        // Position 2 requires one ticked student, and none is ticked here.
        sendTo(f, 2)
        f.click(R.id.addBtn)
        assertEquals(listOf("Enter a correct link", "This field is required"),
            listOf(R.id.hyperLinkET, R.id.tv0).map { f.findViewById<android.widget.TextView>(it).error?.toString() })
        assertEquals("Enter complete and correct data to continue", ShadowToast.getTextOfLatestToast())
        // Four is the seeded count, so the invalid form sent nothing.
        assertEquals(4, app.server.store.rows("extra_resources").size)
    }

    @Test
    fun editingFillsTheFormEvenWhenTheClassHasNoStudents() {
        // The edit form must still load and save, even with an empty student list.
        app.server.store.table("students").removeAll { it.asJsonObject["class_id"].asLong == 31L }
        val (_, a) = list()
        val f = form(a, 0)
        app.waitUntil("old data") { f.text(R.id.notesEt) == "Times tables practice" }
        f.findViewById<EditText>(R.id.notesEt).setText("Times tables, week 2")
        save(f)
        // The saved row keeps its attachment 61 and its video 62 even though the form did not
        // touch them.
        assertEquals(listOf("Times tables, week 2", "[61]", "[62]"),
            listOf(row(1)!!["note"].asString) + listOf("attachments", "videos").map { k -> row(1)!!.getAsJsonArray(k).map { it.asJsonObject["id"].asLong }.toString() })
    }

    @Test
    fun aGroupResourceForOneStudentKeepsOneTickedStudent() {
        app.signInTeacher()
        val a = app.launch(ExtraResourcesTeacherActivity::class.java, period(ExtraResourcesTeacherActivity::class.java, group = true)).get()
        app.rows(a, 1)
        val f = form(a, 0)
        app.waitUntil("old data") { f.text(R.id.notesEt) == "Extra puzzles for Yara" }
        // Seeded group row 3 goes to one student.
        assertEquals("One student", f.findViewById<Spinner>(R.id.sendToSpinner).selectedItem)
        assertEquals(listOf("Yara Mansour"), checked(f))
        tick(f, "Omar Haddad")
        // With "One student", ticking a second student replaces the first, so only student 101 is
        // saved.
        assertEquals(listOf("Omar Haddad"), checked(f))
        save(f)
        assertEquals("[101]", row(3)!!["students"].toString())
    }

    @Test
    fun switchingWhomItIsSentToClearsTheTickedStudents() {
        val (_, a) = list()
        val f = form(a)
        sendTo(f, 1)
        tick(f, "Omar Haddad")
        tick(f, "Yara Mansour")
        sendTo(f, 2)
        // The switch from position 1 to position 2 clears both ticks. The later tick is then the
        // only one saved, with send_to 3.
        assertEquals(emptyList<String>(), checked(f))
        tick(f, "Yara Mansour")
        save(f)
        assertEquals("3 [103]", listOf("send_to", "students").joinToString(" ") { row(5)!![it].toString() })
    }

    @Test
    fun aSaveTheServerRefusesShowsItsMessageAndKeepsTheForm() {
        val (_, a) = list()
        val f = form(a, 0)
        app.waitUntil("old data") { f.text(R.id.notesEt) == "Times tables practice" }
        // Deleting the row on the server makes the save fail with the server's message, and the
        // form must stay open.
        app.server.store.delete("extra_resources", 1)
        f.click(R.id.addBtn)
        app.waitUntil("refusal") { app.dialogMessage() == "No such record in extra_resources: 1" }
        assertEquals(listOf(true, false), listOf(f.findViewById<View>(R.id.addBtn).isShown, f.isFinishing))
    }

    @Test
    fun aRefusedEditSavedAgainKeepsItsFiles() {
        val (_, a) = list()
        val f = form(a, 0)
        app.waitUntil("old data") { f.text(R.id.notesEt) == "Times tables practice" }
        // Revoking the token makes the first save fail. The second save, after signing in again,
        // must still carry the row's existing files 61 and 62.
        app.server.store.revoke(SharedPreferenceHelper.getTeacherData()!!.access_token!!)
        f.click(R.id.addBtn)
        app.waitUntil("refusal") { app.dialogMessage() == "Unauthenticated." }
        app.signInTeacher()
        save(f)
        assertEquals(listOf("[61]", "[62]"), listOf("attachments", "videos").map { k -> row(1)!!.getAsJsonArray(k).map { it.asJsonObject["id"].asLong }.toString() })
    }

    @Test
    fun aResourceAddedFromAnotherDaysPeriodShowsInThatListAndIsEditedThere() {
        app.signInTeacher()
        // The list is opened for a period two days ahead, yet the new resource shows there with
        // today's date and is edited from that list.
        val c = app.launch(ExtraResourcesTeacherActivity::class.java, period(ExtraResourcesTeacherActivity::class.java).putExtra("date", LocalDate.now().plusDays(2).toString()))
        val a = c.get()
        app.rows(a, 1)
        val add = form(a)
        add.findViewById<EditText>(R.id.notesEt).setText("Area games")
        save(add)
        c.back()
        app.rows(a, 2)
        assertEquals("$today|Area games", a.cards(R.id.dateTV, R.id.noteTV).first())
        val edit = form(a, 0)
        app.waitUntil("old data") { edit.text(R.id.notesEt) == "Area games" }
        edit.findViewById<EditText>(R.id.notesEt).setText("Area games, part 2")
        save(edit)
        assertEquals("Area games, part 2", row(5)!!["note"].asString)
    }

    @Test
    fun laterPagesLoadOnScroll() {
        // Ten older rows are added to the one seeded row; the first page shows 10, and scrolling
        // to row 9 brings the oldest, "Old 0", to the end.
        repeat(10) { app.server.store.insert("extra_resources", obj("teacher_id" to 7, "subject_id" to 1, "class_id" to 31, "period_id" to 1,
            "date" to "2024-01-${10 + it}", "note" to "Old $it", "send_to" to 1)) }
        val (_, a) = list()
        app.rows(a, 10)
        a.list().row(9)
        app.rows(a, 11)
        assertEquals("Old 0", a.cards(R.id.noteTV).last())
    }
}
