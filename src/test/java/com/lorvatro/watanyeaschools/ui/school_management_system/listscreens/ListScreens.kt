package com.lorvatro.watanyeaschools.ui.school_management_system.listscreens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.AppRule
import com.lorvatro.watanyeaschools.R
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers for the parent's list screens: rows of a RecyclerView, their texts, opened links. */

fun Activity.list(id: Int = R.id.recyclerView): RecyclerView = findViewById(id)

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Lets the main looper run its frames (layout) for a while. */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** Waits until the list holds n items, and returns the row view at position i (scrolled to it). */
fun AppRule.row(list: RecyclerView, i: Int, n: Int? = null): View {
    waitUntil("${n ?: (i + 1)} rows") { (list.adapter?.itemCount ?: 0).let { if (n == null) it > i else it == n } }
    list.scrollToPosition(i)
    frames()
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Scrolls the list to its end, as the user does to load the next page. */
fun scrollToEnd(list: RecyclerView) {
    frames()
    list.scrollBy(0, 1_000_000)
    frames()
}

/** The link that the screen opened in the browser (an ACTION_VIEW intent). */
fun AppRule.opened(from: Activity): String {
    val intent = nextStarted(from)!!
    check(intent.action == Intent.ACTION_VIEW) { "not a link: $intent" }
    return intent.dataString!!
}
