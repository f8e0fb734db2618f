/*
 * Shows the logged-in account's profile and links to the password, language and email screens and
 * to logout. The details come from stored preferences for either the parent/student or the teacher
 * account, chosen by the saved user type. They are applied again in onResume, so changes made on
 * the other screens show on return. Logout asks for confirmation first. The presenter then calls
 * logoutSuccess, which clears the stored user data and restarts at the splash screen as a fresh
 * task.
 */
package com.lorvatro.watanyeaschools.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.TeacherResponse
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.ui.profile.change_email.ChangeEmailActivity
import com.lorvatro.watanyeaschools.ui.profile.user_setting.ProfilePresenter
import com.lorvatro.watanyeaschools.ui.profile.user_setting.ProfileView
import com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password.ChangePasswordActivity
import com.lorvatro.watanyeaschools.ui.profile.user_setting.language.LanguageActivity
import com.lorvatro.watanyeaschools.ui.splash.SplashActivity
import com.lorvatro.watanyeaschools.utils.Util

class ProfileActivity : BaseActivity<ProfilePresenter>(), ProfileView {

    override fun instantiatePresenter(): ProfilePresenter {
        return ProfilePresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context before any resources load, so the layout and strings use the
        // language returned by Util.setLocale.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<TextView>(R.id.headerTV).text = getString(R.string.profile)

        findViewById<ImageButton>(R.id.backBtn).setOnClickListener { finish() }

        // Runs once here so the fields are filled before the first frame. onResume repeats it.
        showUserData()

        findViewById<MaterialButton>(R.id.changePassBtn).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        findViewById<MaterialButton>(R.id.changeLanguageBtn).setOnClickListener {
            startActivity(Intent(this, LanguageActivity::class.java))
        }
        findViewById<MaterialButton>(R.id.logoutBtn).setOnClickListener {
            // handleLogout runs only if the user confirms the two-button dialog.
            Dialogs.showMessageTwoButtonsDialog(this, resources.getString(R.string.sign_out_msg)) {
                presenter.handleLogout()
            }
        }
        val userData: UserResponse.Data? = SharedPreferenceHelper.getUserData()
        // The arrow is shown and the email row made tappable only when the stored parent/student
        // record has user type 1. Otherwise the row keeps its layout defaults.
        if (userData?.user?.type == 1) {
            findViewById<ImageView>(R.id.arrow_email)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_email)?.setOnClickListener {
                startActivity(Intent(this, ChangeEmailActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showUserData()
    }

    private fun showUserData() {
        // Uses the same rule as the notifications presenter: any saved type other than
        // USER_TYPE_PARENT_STUDENT is treated as a teacher.
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")

        if (userType.equals("USER_TYPE_PARENT_STUDENT")) {
            val userData: UserResponse.Data? = SharedPreferenceHelper.getUserData()
            findViewById<TextView>(R.id.nameTV).text = userData?.user?.name
            findViewById<TextView>(R.id.name2TV).text = userData?.user?.name
            // The code shown comes from the separately saved LOGGED_CODE value, not from the user
            // record. The teacher branch never sets this field.
            findViewById<TextView>(R.id.codeTV).text =
                SharedPreferenceHelper.getSavedValue("LOGGED_CODE")
            val email = userData?.user?.email
            // A missing or empty email hides both the email row and its text. Otherwise both email
            // text views get the same address.
            if (email.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.emailLayout).visibility = View.GONE
                findViewById<TextView>(R.id.emailTV).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.emailTV).text = email
                findViewById<TextView>(R.id.email2TV).text = email
            }
            // Parent/student accounts keep the phone number in mobile, while teachers keep it in
            // phone. A missing or empty value hides the phone row.
            val phone = userData?.user?.mobile
            if (phone.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.phoneLayout).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.phoneTV).text = phone
            }
        } else {
            // If no teacher data is stored, the null-safe reads leave the names null and hide the
            // email and phone rows.
            val userData: TeacherResponse.Data? = SharedPreferenceHelper.getTeacherData()
            findViewById<TextView>(R.id.nameTV).text = userData?.teacher?.name
            findViewById<TextView>(R.id.name2TV).text = userData?.teacher?.name
            val email = userData?.teacher?.email
            if (email.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.emailLayout).visibility = View.GONE
                findViewById<TextView>(R.id.emailTV).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.emailTV).text = email
                findViewById<TextView>(R.id.email2TV).text = email
            }
            val phone = userData?.teacher?.phone
            if (phone.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.phoneLayout).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.phoneTV).text = phone
            }

        }
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.GONE
    }

    override fun logoutSuccess() {
        SharedPreferenceHelper.deleteUserData()
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK removes this activity and everything below it, so Back
        // from the splash screen cannot return to the profile.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
