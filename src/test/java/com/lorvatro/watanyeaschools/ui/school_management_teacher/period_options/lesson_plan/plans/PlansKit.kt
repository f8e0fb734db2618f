package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Class as SchoolClass
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.PickedFiles
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.postAs
import com.lorvatro.watanyeaschools.ui.school_management_system.listscreens.frames
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

/** Helpers of the teacher's lesson-plan, homework and inbox tests. */

val math = IdName(1, "Mathematics")
val science = IdName(2, "Science")
val grade3 = YearLevelResponse.Data(3, "Grade 3", "Primary - Grade 3")
val grade5 = YearLevelResponse.Data(5, "Grade 5", "Primary - Grade 5")
val class3A = SchoolClass(31, "3-A")
val class5B = SchoolClass(51, "5-B")

/** The next date (from today) on a timetable day id: 1 = Sunday ... 5 = Thursday. */
fun schoolDay(dayId: Int): LocalDate = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.of((dayId + 5) % 7 + 1)))

/** A screen's intent with the extras the period menu passes (a class, or a group when groupId is given). */
fun <A : Activity> periodIntent(cls: Class<A>, subject: IdName, yearLevel: YearLevelResponse.Data, date: LocalDate, periodId: Int?,
                                clazz: SchoolClass? = null, groupId: Long? = null): Intent =
    Intent(RuntimeEnvironment.getApplication(), cls).putExtra("date", date.toString()).putExtra("class", clazz).putExtra("groupId", groupId)
        .putExtra("subject", subject).putExtra("yearLevel", yearLevel).putExtra("periodId", periodId).putExtra("class_group", if (groupId == null) 0 else 1)

fun Activity.view(id: Int): View = findViewById(id)
fun Activity.rows(): RecyclerView = findViewById(R.id.recyclerView)
fun Activity.atv(id: Int): AutoCompleteTextView = findViewById(id)
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.error(id: Int) = findViewById<TextView>(id).error?.toString()
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun View.click(id: Int) = findViewById<View>(id).performClick()

/** Picks an item of a drop-down by its text, as a tap on it does. */
fun AutoCompleteTextView.choose(name: String) {
    val i = (0 until adapter.count).first { adapter.getItem(it).toString() == name }
    setText(name, false)
    onItemClickListener.onItemClick(null, this, i, i.toLong())
}

/** The row view at a position of a list, once the list has it. */
fun AppRule.item(list: RecyclerView, i: Int): View {
    waitUntil("row $i") { (list.adapter?.itemCount ?: 0) > i }
    list.scrollToPosition(i)
    frames()
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

fun AppRule.texts(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map { item(list, it).text(id) }

/** Waits until the form closes after its save, with the success toast. */
fun AppRule.saved(a: Activity) = waitUntil("saved") { a.isFinishing }.also {
    assertEquals(a.getString(R.string.completed_successfully), ShadowToast.getTextOfLatestToast())
}

/** What the server gives a parent (account id) from a list endpoint of the parent side. */
fun AppRule.parentSees(account: Long, path: String, student: Long) =
    postAs(server.store.issueToken(account), path, "student_id" to "$student")["data"].asJsonArray.map { it.asJsonObject }

/** Confirms the two-button dialog shown last. */
fun agree() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.agreeBtn).performClick()

/** Answers the date picker shown last; its listener runs on the main looper, which idle lets run. */
fun answerDate(d: LocalDate, idle: Boolean = true) = (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
    updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    if (idle) frames()
}

fun answerTime(h: Int, m: Int) = (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
    updateTime(h, m)
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    frames()
}

/** Picks a file (served by the test's document provider) through the screen's attach button. */
fun attach(a: Activity, button: Int, name: String, content: String) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    Robolectric.setupContentProvider(PickedFiles::class.java, "test.documents")
    val uri = Uri.parse("content://test.documents/$name")
    shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(content.toByteArray()))
    a.view(button).performClick()
    shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent().setData(uri))
}
