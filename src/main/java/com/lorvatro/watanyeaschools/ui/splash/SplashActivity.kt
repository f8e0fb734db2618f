/*
 * Decides where a fresh launch goes, using saved session values and the LoginPresenter callbacks.
 * When offline it only shows the network dialog. With no saved login flag it goes straight to
 * LoginActivity. Otherwise presenter.getDeviceInfo() starts a chain whose clientDataSuccess
 * callback replays the stored sign-in. A successful sign-in opens the home screen for the stored
 * user type, and any failure clears saved user data and returns to login.
 */
package com.lorvatro.watanyeaschools.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.login.LoginActivity
import com.lorvatro.watanyeaschools.ui.login.LoginPresenter
import com.lorvatro.watanyeaschools.ui.login.LoginView
import com.lorvatro.watanyeaschools.ui.school_management_system.SchoolManagementActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.utils.Constant.Companion.LOGGED_CODE
import com.lorvatro.watanyeaschools.utils.Constant.Companion.LOGGED_PASSWORD
import com.lorvatro.watanyeaschools.utils.Constant.Companion.LOGGED_PROVIDER
import com.lorvatro.watanyeaschools.utils.Constant.Companion.LOGGED_PROVIDER_ID
import com.lorvatro.watanyeaschools.utils.Constant.Companion.USER_LOGGED
import com.lorvatro.watanyeaschools.utils.Constant.Companion.USER_TYPE_LOGGED
import com.lorvatro.watanyeaschools.utils.Constant.Companion.USER_TYPE_PARENT_STUDENT
import com.lorvatro.watanyeaschools.utils.Constant.Companion.USER_TYPE_TEACHER
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.startTokenWorker

class SplashActivity : BaseActivity<LoginPresenter>(), LoginView {


    /**
     * BaseActivity builds the presenter through this, and the presenter gets this activity as its
     * LoginView for callbacks.
     */
    override fun instantiatePresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the view is gone, after super has run, so its pending work stops
        // calling back into this activity.
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The context returned by Util.setLocale is attached here, so resources and layouts use
        // that locale from the first inflate.
        super.attachBaseContext(Util.setLocale(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (Util.isOnline(baseContext)) {
            // A null or blank flag means there is no saved session.
            val userIsLoggedIn = SharedPreferenceHelper.getSavedValue(USER_LOGGED)
            if (userIsLoggedIn.isNullOrBlank()) {
                // finish() only marks the splash to close, so startActivity still runs and the
                // splash is not left on the back stack.
                finish()
                startActivity(Intent(this, LoginActivity::class.java))
            } else
                presenter.getDeviceInfo()
        } else
            Dialogs.showNetworkDialog(this)

        // Runs on every creation, whichever branch above was taken, including offline and logged
        // out.
        startTokenWorker(this)
    }

    /**
     * These LoginView callbacks are left empty; the splash does not react to them.
     */
    override fun showProgressbar() {}

    override fun hideProgressbar() {}

    override fun enableLoginButtons() {}

    /**
     * Any failed step of the replayed sign-in clears saved user data before going to login, so the
     * bad session is not retried on the next launch.
     */
    override fun clientDataFailed() {
        SharedPreferenceHelper.deleteUserData()
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun loginSuccess() {
        finish()
        openHome()
    }

    override fun loginFailed() {
        SharedPreferenceHelper.deleteUserData()
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun showError() {
        SharedPreferenceHelper.deleteUserData()
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun socialLoginSuccess() {
        finish()
        openHome()
    }

    /**
     * Code and password take priority over social credentials. For example, a saved code, password
     * and USER_TYPE_TEACHER lead to handleTeacherSignInService. Provider and provider id are used
     * only when code or password is null or blank. If neither pair is complete, or the stored type
     * is neither parent/student nor teacher, it ends in showError. "SPLASH" is passed as the
     * caller tag.
     */
    override fun clientDataSuccess() {
        val userCode = SharedPreferenceHelper.getSavedValue(LOGGED_CODE)
        val userPassword = SharedPreferenceHelper.getSavedValue(LOGGED_PASSWORD)
        val provider = SharedPreferenceHelper.getSavedValue(LOGGED_PROVIDER)
        val providerId = SharedPreferenceHelper.getSavedValue(LOGGED_PROVIDER_ID)


        if (!userCode.isNullOrBlank() && !userPassword.isNullOrBlank()) {
            if (SharedPreferenceHelper.getSavedValue(USER_TYPE_LOGGED) == USER_TYPE_PARENT_STUDENT)
                presenter.handleSignInService(
                    userCode,
                    userPassword,
                    "SPLASH"
                )
            else if (SharedPreferenceHelper.getSavedValue(USER_TYPE_LOGGED) == USER_TYPE_TEACHER)
                presenter.handleTeacherSignInService(
                    userCode,
                    userPassword,
                    "SPLASH"
                )
            else
                showError()
        } else if (!provider.isNullOrBlank() && !providerId.isNullOrBlank())
            presenter.handleSocialSignInService(provider, providerId, "SPLASH")

        else showError()
    }

    /**
     * finishAffinity clears the whole task, so back from home cannot return to splash or login.
     */
    private fun openHome() {
        finishAffinity()
        if (SharedPreferenceHelper.getSavedValue(USER_TYPE_LOGGED) == USER_TYPE_PARENT_STUDENT)
            startActivity(Intent(this, SchoolManagementActivity::class.java))
        else if (SharedPreferenceHelper.getSavedValue(USER_TYPE_LOGGED) == USER_TYPE_TEACHER) {
            // The teacher home is PeriodOptionsActivity, started with extra "type" set to
            // "teacherHome".
            startActivity(Intent(this, PeriodOptionsActivity::class.java).apply {
                putExtra("type", "teacherHome")
            })
        }

    }
}
