/*
 * Screen for changing the password. When the send button is tapped, it reads the current, new and
 * confirmation fields, checks them locally and only then asks ChangePasswordPresenter to call the
 * server. The presenter reports back through the progress bar methods and changePasswordSuccess,
 * which shows the server message and closes the screen. Destroying the activity disposes the
 * presenter's pending request.
 */
package com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.utils.Util

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity<ChangePasswordPresenter>(), ChangePasswordView {
    override fun instantiatePresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's pending request so its callbacks do not reach a destroyed
        // screen.
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        findViewById<TextView>(R.id.headerTV).text = getString(R.string.change_password)

        backBtn.setOnClickListener { finish() }
        sendBtn.setOnClickListener {
            val currentPass = currentPassET.text.toString()
            val newPass = newPassET.text.toString()
            val confirmPass = confirmPassET.text.toString()

            // start validation
            checkValidation(currentPass, newPass, confirmPass)
        }
    }

    // Check Validation for any empty fields
    // If form is valid submit data for processing
    fun checkValidation(
        oldPassword: String?,
        newPassword: String?,
        confirmPassword: String?
    ) {
        // All three checks run before their results are combined, so every invalid field shows its
        // error at once instead of stopping at the first one.
        val isOldPasswordValid = when {
            oldPassword.isNullOrEmpty() -> {
                currentPassET.error = resources.getString(R.string.empty_field)
                false
            }
            else -> {
                currentPassET.error = null
                true
            }
        }

        val isNewPasswordValid = when {
            newPassword.isNullOrEmpty() -> {
                newPassET.error = resources.getString(R.string.empty_field)
                false
            }
            else -> {
                newPassET.error = null
                true
            }
        }

        // Compares the confirmation with the new password exactly. Two empty fields pass here but
        // are already rejected by the new-password check, and new "abc" with confirmation "abd"
        // sets the mismatch error.
        val isConfirmPasswordValid = if (!confirmPassword.equals(newPassword)) {
            confirmPassET.error = getString(R.string.confirm_password_not_match)
            false
        } else {
            confirmPassET.error = null
            true
        }

        if (isOldPasswordValid && isNewPasswordValid && isConfirmPasswordValid) {
            // The non-null assertions hold here: the first two checks reject null, and a
            // confirmation equal to a non-null new password is itself non-null.
            presenter.handleChangePasswordService(oldPassword!!, newPassword!!, confirmPassword!!)
        }
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun changePasswordSuccess(msg: String) {
        // Shows the server's message, or the presenter's fallback text, then closes the screen.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        finish()
    }
}
