/*
 * Formats dates with Locale.ENGLISH, so digits and names stay Latin whatever the app language.
 * FORMATDATE gives zero-padded year-month-day.
 */
package com.lorvatro.watanyeaschools.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun getCurrentDate() = Date()

fun getDate(time: Date, format: String): String {
    val cal = Calendar.getInstance(Locale.ENGLISH)
    cal.time = time
    val sdf = SimpleDateFormat(format, Locale.ENGLISH)
    return sdf.format(cal.time)
}

const val FORMATDATE = "yyyy-MM-dd"
