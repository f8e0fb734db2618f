package com.lorvatro.watanyeaschools.ui.school_management_system

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import schoolserver.obj

/** Test helpers shared by the parent/student study screens' tests. */

fun <A : Activity> AppRule.open(cls: Class<A>, studentId: Long): A =
    launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("STUDENT_ID", studentId)).get()

fun Activity.list(id: Int = R.id.recyclerView): RecyclerView = findViewById(id)

/** The laid-out row at pos, scrolled into view. */
fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
    shadowOf(Looper.getMainLooper()).idle()
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.shown(id: Int): Boolean = findViewById<View>(id).isShown

/** Waits for the list to hold n rows. */
fun AppRule.rows(a: Activity, n: Int) = waitUntil("$n rows") { a.list().adapter?.itemCount == n }

/** Uses the screen's filter dialog: picks the subject by name and/or writes the date as its picker does. */
fun filter(a: Activity, subject: String? = null, date: String? = null) {
    a.findViewById<View>(R.id.filterBtn).performClick()
    val d = ShadowDialog.getLatestDialog()
    if (subject != null) d.findViewById<AutoCompleteTextView>(R.id.subjectATV).let { atv ->
        val i = (0 until atv.adapter.count).first { atv.adapter.getItem(it).toString() == subject }
        atv.onItemClickListener.onItemClick(null, atv, i, i.toLong())
    }
    if (date != null) d.findViewById<TextView>(R.id.dateBtn).text = date
    d.findViewById<View>(R.id.applyFilterBtn).performClick()
}

/** The link the screen last opened in the browser. */
fun browsed(a: Activity): String? = shadowOf(a).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

/** Adds n rows to a server table, each made from its index. */
fun AppRule.add(table: String, n: Int, row: (Int) -> JsonObject) = repeat(n) { server.store.insert(table, row(it)) }

fun row(vararg pairs: Pair<String, Any?>): JsonObject = obj(*pairs)
