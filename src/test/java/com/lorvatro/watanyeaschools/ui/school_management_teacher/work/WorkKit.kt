package com.lorvatro.watanyeaschools.ui.school_management_teacher.work

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.time.LocalDate

/** Helpers of the teacher's assessments, merits and extra resources tests. */

val today: String = LocalDate.now().toString()

/**
 * The extras a timetable period hands to a screen: today's period 1 of Mathematics, in class 3-A
 * (class_group 0) or, with group, in the students group "Math club" (class_group 1).
 */
fun period(cls: java.lang.Class<*>, group: Boolean = false): Intent =
    Intent(RuntimeEnvironment.getApplication(), cls).putExtra("type", "timetable").putExtra("date", today)
        .putExtra("periodId", if (group) 3 else 1).putExtra("subject", IdName(1, "Mathematics"))
        .putExtra("yearLevel", YearLevelResponse.Data(3, "Grade 3", "Primary - Grade 3"))
        .apply { if (group) putExtra("class_group", 1).putExtra("groupId", 1L) else putExtra("class_group", 0).putExtra("class", Class(31, "3-A")) }

/** Opens a screen as the teacher does: the period menu of [period], then the named tiles in turn. */
fun AppRule.fromMenu(vararg tiles: String): Intent = tiles.fold(period(PeriodOptionsActivity::class.java)) { intent, tile ->
    val menu = launch(PeriodOptionsActivity::class.java, intent).get()
    val grid = menu.list()
    (0 until grid.adapter!!.itemCount).first { grid.row(it).text(R.id.titleTV) == tile }.let { grid.row(it).performClick() }
    awaitStarted(menu)
}

@Suppress("UNCHECKED_CAST")
fun <A : Activity> AppRule.start(intent: Intent): ActivityController<A> =
    launch(java.lang.Class.forName(intent.component!!.className) as java.lang.Class<A>, intent)

fun Activity.list(id: Int = R.id.recyclerView): RecyclerView = findViewById(id)

/** The laid-out row at pos, scrolled into view (the looper runs its layout frames). */
fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Each row's texts of the given views, joined by "|". */
fun Activity.cards(vararg ids: Int): List<String> = list().let { rv -> (0 until rv.adapter!!.itemCount).map { i -> ids.joinToString("|") { rv.row(i).text(it) } } }

fun AppRule.rows(a: Activity, n: Int) = waitUntil("$n rows") { a.list().adapter?.itemCount == n && a.list().isShown }

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Clicks a button of the row at pos. */
fun Activity.click(pos: Int, id: Int) = list().row(pos).findViewById<View>(id).performClick()

/** Taps a button of the dialog shown last. */
fun tapInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

fun dialogText(id: Int): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

/** Returns to a list screen from the add/edit screen it started. */
fun ActivityController<*>.back() = pause().resume()

/** What the parent screens get from the server: a form POST signed in as the account (10 = parent of 101 and 102, 11 = parent of 103). */
fun AppRule.parentGets(account: Long, path: String, vararg fields: Pair<String, String>): String {
    val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Authorization", "Bearer " + server.store.issueToken(account))
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    c.outputStream.use { out -> out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
    return c.inputStream.reader().readText()
}
