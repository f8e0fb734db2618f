/*
 * Robolectric tests cover the teacher's merits list and its add and edit form against AppRule's
 * in-process server store. list opens the screen from the "Merits" menu and waits for the class's
 * three seeded rows. openForm waits until the form's targets and reasons are loaded, because
 * choose picks targets by name in the select dialog and reason picks from the reason field's
 * adapter. saved then submits and waits for the form to finish. Results are checked on the cards
 * and in the store's merits table, which is seeded with four rows, some of them given by another
 * teacher.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.work

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonArray
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit.AddMeritActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import schoolserver.obj
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MeritsTeacherTest {
    @get:Rule
    val app = AppRule()

    /**
     * The merit cards show ISO dates, so offsets from today are built the same way.
     */
    private fun day(n: Long) = LocalDate.now().plusDays(n).toString()

    private fun list(): Pair<ActivityController<MeritsTeacherActivity>, MeritsTeacherActivity> {
        app.signInTeacher()
        val c = app.start<MeritsTeacherActivity>(app.fromMenu("Merits"))
        app.rows(c.get(), 3)
        return c to c.get()
    }

    /**
     * Each card is flattened as target|class|merit|date.
     */
    private fun rows(a: MeritsTeacherActivity) = a.cards(R.id.groupTV, R.id.classTV, R.id.meritTV, R.id.dateTV)

    private fun merit(id: Long) = app.server.store.rows("merits").firstOrNull { it["id"].asLong == id }

    /** Picks targets by name in the select dialog (several on add, one on edit). */
    private fun choose(form: AddMeritActivity, vararg names: String) {
        form.click(R.id.selectBtn)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Idling lets the dialog bind its list before items are looked up by their text.
        shadowOf(Looper.getMainLooper()).idle()
        for (name in names) d.listView.let { lv ->
            val i = (0 until lv.adapter.count).first { lv.adapter.getItem(it).toString() == name }
            lv.performItemClick(lv.getChildAt(i), i, i.toLong())
        }
        // The dialog may already be closed after a pick, so the positive button is pressed only if
        // it is still showing.
        if (d.isShowing) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reason(form: AddMeritActivity, title: String) {
        val atv = form.findViewById<AutoCompleteTextView>(R.id.reasonATV)
        // Reasons load from the server, so the wait lasts until the title is in the adapter; the
        // click listener is then called as a tap on that item would call it.
        app.waitUntil("reasons") { (0 until (atv.adapter?.count ?: 0)).any { atv.adapter.getItem(it) == title } }
        val i = (0 until atv.adapter.count).first { atv.adapter.getItem(it) == title }
        atv.onItemClickListener.onItemClick(null, atv, i, i.toLong())
    }

    private fun saved(form: AddMeritActivity) {
        form.click(R.id.addBtn)
        app.waitUntil("saved") { form.isFinishing }
        assertEquals("Completed successfully", ShadowToast.getTextOfLatestToast())
    }

    private fun openForm(a: MeritsTeacherActivity, pos: Int? = null): AddMeritActivity {
        if (pos == null) a.click(R.id.addBtn) else a.click(pos, R.id.editBtn)
        val form = app.start<AddMeritActivity>(app.awaitStarted(a)).get()
        // choose and reason read these lists, so they must be loaded first.
        app.waitUntil("targets and reasons") { form.targets.isNotEmpty() && form.reasons.isNotEmpty() }
        return form
    }

    @Test
    fun theClassesMeritsShowAndTheTeachersOwnIsDeletedAfterConfirming() {
        val (_, a) = list()
        // Newest first: one, two and five days ago.
        assertEquals(listOf("Omar Haddad|3-A|+1|${day(-1)}", "Omar Haddad|3-A|-1|${day(-2)}", "Omar Haddad|3-A|+1|${day(-5)}"), rows(a))
        a.click(1, R.id.viewBtn)
        assertEquals(listOf("-1", "Omar Haddad"), listOf(R.id.meritTV, R.id.studentGroupTV).map { dialogText(it) })
        ShadowDialog.getLatestDialog().dismiss()

        // Row 0 is the teacher's own merit with id 1, which is why merit(1) is null afterwards.
        a.click(0, R.id.deleteBtn)
        assertEquals(a.getString(R.string.want_delete_merit), dialogText(R.id.msg2TV))
        tapInDialog(R.id.agreeBtn)
        app.waitUntil("row removed") { a.list().adapter!!.itemCount == 2 }
        assertEquals("Completed successfully", ShadowToast.getTextOfLatestToast())
        assertNull(merit(1))
        assertEquals(listOf("Omar Haddad|3-A|-1|${day(-2)}", "Omar Haddad|3-A|+1|${day(-5)}"), rows(a))
    }

    @Test
    fun meritsAnotherTeacherGaveCannotBeEditedOrDeleted() {
        val (_, a) = list()
        // Row 1 belongs to another teacher. Both actions only show a message, start nothing and
        // leave four rows.
        a.click(1, R.id.editBtn)
        assertEquals("You can only edit merits that you gave", app.dialogMessage())
        a.click(1, R.id.deleteBtn)
        assertEquals("You can only delete merits that you gave", app.dialogMessage())
        assertNull(app.nextStarted(a))
        assertEquals(4, app.server.store.rows("merits").size)
    }

    @Test
    fun aMeritIsGivenToTwoStudentsThenEditedIntoADemeritAndTheListShowsEachChange() {
        val (c, a) = list()
        val add = openForm(a)
        assertEquals(listOf("Add merit", LocalDate.now().toString()), listOf(add.text(R.id.titleTV), add.text(R.id.dateBtn)))
        choose(add, "Omar Haddad", "Yara Mansour")
        assertEquals("Omar Haddad, Yara Mansour", add.text(R.id.selectedTV))
        reason(add, "Excellent homework")
        saved(add)
        // The first four rows are the seeded ones; picking two targets creates one row each.
        val added = app.server.store.rows("merits").drop(4)
        // Each new row holds the student, +1, reason 2, class 31 and user 30.
        assertEquals(listOf("101 +1 2 31 30", "103 +1 2 31 30"), added.map { m ->
            listOf("ref_id", "merit", "reason_id", "class_id", "user_id").joinToString(" ") { m[it].asString } })
        assertTrue(app.parentGets(11, "merits", "ref" to "Student", "refId" to "103").contains("\"title\":\"Excellent homework\""))
        c.back()
        app.rows(a, 5)

        // The edit opens whichever row belongs to the second student, since several rows share a
        // date.
        val rowOfYara = rows(a).indexOfFirst { it.startsWith("Yara") }
        val edit = openForm(a, rowOfYara)
        assertEquals(listOf("Edit merit", "Yara Mansour", "Excellent homework"), listOf(R.id.titleTV, R.id.selectedTV, R.id.reasonATV).map { edit.text(it) })
        edit.click(R.id.negativeRadio)
        reason(edit, "Disrupting the lesson")
        saved(edit)
        // Only merit and reason change; the target stays 103.
        assertEquals("-1 4 103", listOf("merit", "reason_id", "ref_id").joinToString(" ") { added[1][it].asString })
        c.back()
        app.waitUntil("edited row") { rows(a).count { it.startsWith("Yara Mansour|3-A|-1|") } == 1 }
    }

    @Test
    fun aColouredGroupCanBeTheTargetAndMissingChoicesShowTheirErrors() {
        val (_, a) = list()
        val form = openForm(a)
        form.click(R.id.coloredGroupRadio)
        // Submitting with nothing chosen marks both the target and the reason as required, and the
        // form stays open.
        form.click(R.id.addBtn)
        assertEquals(listOf("This field is required", "This field is required"),
            listOf(R.id.selectedTV, R.id.reasonATV).map { form.findViewById<TextView>(it).error?.toString() })
        assertEquals("Please complete the merit data", ShadowToast.getTextOfLatestToast())

        // Switching to coloured groups reloads the targets, so the test waits for the group names
        // before choosing.
        app.waitUntil("groups") { form.targets.map { it.name } == listOf("Red team", "Blue team") }
        choose(form, "Blue team")
        form.click(R.id.negativeRadio)
        reason(form, "Late to class")
        saved(form)
        // A group target is stored with ref "ColorGroup" and the group's id.
        assertEquals("ColorGroup 2 -1 3 31", listOf("ref", "ref_id", "merit", "reason_id", "class_id").joinToString(" ") { app.server.store.rows("merits").last()[it].asString })
    }

    @Test
    fun aMeritTheServerRefusesShowsItsMessageAndKeepsTheForm() {
        val (_, a) = list()
        val form = openForm(a)
        choose(form, "Omar Haddad")
        reason(form, "Helping classmates")
        // The reason is removed on the server after it was picked, so the save is refused with the
        // validation message and no row is added.
        app.server.store.delete("merit_reasons", 1)
        form.click(R.id.addBtn)
        app.waitUntil("refusal") { app.dialogMessage()?.contains("The selected reason is invalid.") == true }
        assertEquals(4, app.server.store.rows("merits").size)
        assertEquals(false, form.isFinishing)
    }

    @Test
    fun laterPagesLoadOnScrollAndAKeywordSearchStartsAgainFromTheFirstPage() {
        // Eleven merits from another teacher are added, dated 10 to 20 days ago. With the three
        // seeded rows that makes 14: 10 on the first page and the rest after scrolling to row 9.
        repeat(11) { app.server.store.insert("merits", obj("teacher_id" to 8, "user_id" to 31, "ref" to "Student", "ref_id" to 103,
            "class_id" to 31, "merit" to "-1", "reason_id" to 4, "date_at" to day(-10L - it))) }
        app.signInTeacher()
        val a = app.launch(MeritsTeacherActivity::class.java, period(MeritsTeacherActivity::class.java)).get()
        app.rows(a, 10)
        a.list().row(9)
        app.rows(a, 14)
        assertEquals(11, rows(a).count { it.startsWith("Yara Mansour|3-A|-1|") })
        // The keyword replaces the loaded pages with a fresh first page holding the single match.
        a.findViewById<EditText>(R.id.searchET).setText("late")
        app.rows(a, 1)
        assertEquals(listOf("Omar Haddad|3-A|-1|${day(-2)}"), rows(a))
    }

    @Test
    fun aGroupPeriodShowsAndGivesTheGroupsMerits() {
        // Adding student 103 to group 1 makes that student the form's only target.
        app.server.store.get("students_groups", 1).add("students", JsonArray().apply { add(103) })
        app.signInTeacher()
        val c = app.launch(MeritsTeacherActivity::class.java, period(MeritsTeacherActivity::class.java, group = true))
        val a = c.get()
        // The group has no merits yet, so the empty view shows.
        app.waitUntil("empty list") { a.findViewById<View>(R.id.noResultView).isShown }
        assertEquals("No merits found", a.text(R.id.noResultMsg))
        val form = openForm(a)
        assertEquals(listOf("Yara Mansour"), form.targets.map { it.name })
        choose(form, "Yara Mansour")
        reason(form, "Helping classmates")
        saved(form)
        // A merit from a group period stores the group's id as well as the class.
        assertEquals("1 31 103", listOf("group_id", "class_id", "ref_id").joinToString(" ") { app.server.store.rows("merits").last()[it].asString })
        c.back()
        app.rows(a, 1)
        assertEquals(listOf("Yara Mansour|3-A|+1|${day(0)}"), rows(a))
    }
}
