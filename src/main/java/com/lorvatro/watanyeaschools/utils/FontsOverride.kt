/*
 * Replaces one of Typeface's static default fonts for the whole process with a font from the
 * assets folder. Views that use that default afterwards draw with the new font.
 */
package com.lorvatro.watanyeaschools.utils

import android.content.Context
import android.graphics.Typeface

object FontsOverride {
    fun setDefaultFont(
        context: Context,
        staticTypefaceFieldName: String, fontAssetName: String
    ) {
        // createFromAsset throws a RuntimeException if the asset cannot be loaded, and that
        // exception is not caught here.
        val regular = Typeface.createFromAsset(context.assets, fontAssetName)
        replaceFont(staticTypefaceFieldName, regular)
    }

    // Overwrites a static Typeface field (e.g. DEFAULT, MONOSPACE) through reflection
    internal fun replaceFont(
        staticTypefaceFieldName: String,
        newTypeface: Typeface
    ) {
        try {
            val staticField = Typeface::class.java
                .getDeclaredField(staticTypefaceFieldName)
            // The field is not public, so access checks must be turned off before writing it.
            staticField.isAccessible = true
            // The receiver is null because the field is static. An unknown field name only prints
            // a stack trace and leaves the fonts unchanged.
            staticField.set(null, newTypeface)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }
}
