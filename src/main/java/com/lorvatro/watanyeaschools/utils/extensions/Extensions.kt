/*
 * Sets the window's status bar colour from a colour resource, defaulting to the primary colour,
 * and converts a file's length to megabytes.
 */
package com.lorvatro.watanyeaschools.utils.extensions

import android.app.Activity
import androidx.core.content.ContextCompat
import com.lorvatro.watanyeaschools.R
import java.io.File

fun Activity.setStatusBarColor(color: Int = R.color.colorPrimary) {
    window.statusBarColor = ContextCompat.getColor(this, color)
}

/**
 * The JvmName keeps this function's JVM signature apart from the extension's.
 */
@JvmName("setActivityStatusBarColor")
fun setStatusBarColor(activity: Activity, color: Int) = activity.setStatusBarColor(color)

/**
 * Divides by 1,048,576, so 1,572,864 bytes give 1.5.
 */
fun File.getSizeInMb(): Double = length() / (1024.0 * 1024.0)
