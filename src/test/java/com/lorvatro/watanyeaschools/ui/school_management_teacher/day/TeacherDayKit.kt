package com.lorvatro.watanyeaschools.ui.school_management_teacher.day

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import org.robolectric.RuntimeEnvironment

/** Test helpers of the teacher's day: timetable, period menus, attendance and grade book. */

/** An intent as "Screen key=value ...", extras sorted by key. */
fun screenOf(i: Intent?): String = i!!.component!!.shortClassName.substringAfterLast('.') +
    i.extras?.keySet()?.sorted()?.joinToString("") { " $it=${i.extras!!.get(it)}" }.orEmpty()

val grade3 = YearLevelResponse.Data(3, "Grade 3", "Primary - Grade 3")
val maths = IdName(1, "Mathematics")
val class3A = Class(31, "3-A")

/** The intent the period menu starts a period screen with: a class period, or a group period when groupId is given. */
fun <A : Activity> periodIntent(cls: java.lang.Class<A>, date: String, periodId: Int, groupId: Long? = null): Intent =
    Intent(RuntimeEnvironment.getApplication(), cls).putExtra("date", date).putExtra("subject", maths).putExtra("yearLevel", grade3)
        .putExtra("periodId", periodId).putExtra("class_group", if (groupId == null) 0 else 1)
        .putExtra("class", (if (groupId == null) class3A else null) as java.io.Serializable?).putExtra("groupId", groupId)

/** Every view of type T under v, depth first. */
inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())
