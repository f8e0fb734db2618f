/*
 * Sets up process-wide state when the app starts. It keeps the application instance, its context
 * and two typefaces loaded from assets in companion fields, and replaces the system font slots
 * with these typefaces. The locale is applied to the base context in attachBaseContext and applied
 * again on every configuration change.
 */
package com.lorvatro.watanyeaschools.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import androidx.multidex.MultiDexApplication
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.FontsOverride
import com.lorvatro.watanyeaschools.utils.Util

class MyApplication : MultiDexApplication() {
    val fontRegualr = "fonts/times_roman.ttf"
    val fontBold = "fonts/times_roman_bold.ttf"

    /**
     * Assigning here makes instance readable from construction on, before onCreate runs; onCreate
     * assigns it again.
     */
    init {
        instance = this
    }

    companion object {
        lateinit var instance: MyApplication
            private set
        /**
         * These three are set only in onCreate, so reading any of them earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        lateinit var faceBold: Typeface
        lateinit var faceRegular: Typeface

    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext

        faceBold = Typeface.createFromAsset(assets, fontBold)
        faceRegular = Typeface.createFromAsset(assets, fontRegualr)
        // Four slots (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) get the regular font, and
        // DEFAULT_BOLD gets the bold one.
        FontsOverride.setDefaultFont(this, "DEFAULT", fontRegualr)
        FontsOverride.setDefaultFont(this, "MONOSPACE", fontRegualr)
        FontsOverride.setDefaultFont(this, "SERIF", fontRegualr)
        FontsOverride.setDefaultFont(this, "SANS_SERIF", fontRegualr)
        FontsOverride.setDefaultFont(this, "DEFAULT_BOLD", fontBold)
    }


    override fun attachBaseContext(base: Context?) {
        // Preferences are initialised with the raw base context before Util.setLocale wraps it;
        // the !! throws if the framework passes null.
        SharedPreferenceHelper.init(base!!)
        super.attachBaseContext(Util.setLocale(base))
    }

    public override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Configuration change:
        Util.setLocale(this)
    }


}
