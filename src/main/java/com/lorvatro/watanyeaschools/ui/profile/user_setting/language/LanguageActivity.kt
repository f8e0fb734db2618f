/*
 * Lets the user switch the app language between English and Arabic. The current locale preselects
 * a radio button, and radio changes only update a local lang variable. The save button writes that
 * choice to shared preferences under APP_LANG. The app restarts through SplashActivity only when
 * the saved choice differs from the language the screen opened with.
 */
package com.lorvatro.watanyeaschools.ui.profile.user_setting.language

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.splash.SplashActivity
import com.lorvatro.watanyeaschools.utils.Util

class LanguageActivity : AppCompatActivity() {

    /**
     * Wraps the base context with Util.setLocale so this screen's resources follow the stored
     * language before any view is inflated.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        val headerTV = findViewById<TextView>(R.id.headerTV)
        headerTV.text = getString(R.string.language)
        val backBtn = findViewById<ImageButton>(R.id.backBtn)

        backBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                finish()
            }
        })

        // Both listeners below capture lang, which changes as radios are clicked, while oldLang
        // keeps the starting value for the change check on save. Any value other than en or ar
        // leaves no radio checked.
        var lang = Util.getLocale()
        val oldLang = lang
        if (lang.equals("en", true)) {
            val enRadio = findViewById<RadioButton>(R.id.enRadio)
            enRadio.isChecked = true

        } else if (lang.equals("ar", true)) {
            val arRadio = findViewById<RadioButton>(R.id.arRadio)
            arRadio.isChecked = true
        }

        val radioGroup = findViewById<RadioGroup>(R.id.langRadioGroup)
        // This listener is registered after the initial check above, so preselecting a radio does
        // not fire it.
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

                if (checkedId == R.id.enRadio) {
                    lang = "en"
                } else if (checkedId == R.id.arRadio) {
                    lang = "ar"
                }

            }

        })

        val saveBtn = findViewById<MaterialButton>(R.id.saveBtn)
        saveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only en and ar are ever written, so if lang is neither, the stored preference
                // stays as it was.
                if (lang.equals("en", true)) {
                    SharedPreferenceHelper.saveValue("APP_LANG", "en")
                } else if (lang.equals("ar", true)) {
                    SharedPreferenceHelper.saveValue("APP_LANG", "ar")
                }

                // restart the app so the new locale is applied everywhere
                if (!oldLang.equals(lang, true)) {
                    val intent = Intent(this@LanguageActivity, SplashActivity::class.java)
                    // CLEAR_TASK combined with NEW_TASK removes every existing activity, including
                    // this one, so no screen inflated with the old locale stays in the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            }
        })
    }
}
