/*
 * Hosts the change-email screen: it inflates the layout, wires the back and save buttons, and
 * implements ChangeEmailView by reading or writing the email field and toggling the save button
 * and progress bar. Every decision goes to the presenter made in instantiatePresenter; onCreate
 * asks it to prefill the field, and onDestroy tells it to drop pending work.
 */
package com.lorvatro.watanyeaschools.ui.profile.change_email

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor

class ChangeEmailActivity : BaseActivity<ChangeEmailPresenter>(), ChangeEmailView {

    /*****************************************************************
     * Overriding methods
     ****************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_email)
        setStatusBarColor(R.color.white)

        findViewById<TextView>(R.id.headerTV)?.text = this.getString(R.string.email)
        findViewById<ImageButton>(R.id.backBtn)?.setOnClickListener { finish() }

        // Fills the email field from stored user data, so it must run after setContentView or
        // setEmail finds no field to write to.
        presenter.onCreate()
        findViewById<MaterialButton>(R.id.bt_save)?.setOnClickListener { presenter.saveClicked() }

    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the locale from Util.setLocale before any resources are
        // read, so strings on this screen follow that locale.
        super.attachBaseContext(Util.setLocale(newBase))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter dispose its pending save request so its callbacks no longer reach
        // this destroyed screen.
        presenter.onViewDestroyed()
    }

    /*****************************************************************
     * init methods
     ****************************************************************/
    override fun instantiatePresenter(): ChangeEmailPresenter {
        return ChangeEmailPresenter(this)
    }

    /*****************************************************************
     * general methods
     ****************************************************************/
    override fun showSave() {
        // The presenter hides this button while a save runs and shows it again when the request
        // ends, so it cannot be tapped twice.
        findViewById<MaterialButton>(R.id.bt_save)?.visibility = View.VISIBLE
    }

    override fun hideSave() {
        findViewById<MaterialButton>(R.id.bt_save)?.visibility = View.GONE
    }

    override fun showError(errorMessage: String) {
        Dialogs.showMsgDialog(this, errorMessage)
    }

    override fun getEmail(): String {
        // Gives an empty string when the field or its text is missing, which the presenter's
        // pattern check then rejects as a wrong format.
        return findViewById<AppCompatEditText>(R.id.et_email)?.text?.toString() ?: ""
    }

    override fun setEmail(email: String) {
        findViewById<AppCompatEditText>(R.id.et_email)?.setText(email)
    }

    override fun showProgressbar() {
        findViewById<ProgressBar>(R.id.progress_saving)?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ProgressBar>(R.id.progress_saving)?.visibility = View.GONE
    }
}
