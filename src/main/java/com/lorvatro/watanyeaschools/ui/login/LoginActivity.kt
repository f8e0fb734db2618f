/*
 * Drives the login screen: at start it asks the presenter for device info, then lets the user sign
 * in with a code and password or through a Microsoft OAuth flow run by Firebase. The presenter
 * reports back through the LoginView callbacks, which set clientDataAvailable, re-enable the
 * buttons, show errors or open the home screen. Both sign-in buttons do nothing but request device
 * info again and show a toast until clientDataSuccess has set the flag. The dropdown position
 * chooses between the standard and the teacher sign-in service and also sets the username hint.
 * After a successful sign-in, openHome clears the task and routes by the user type saved in shared
 * preferences.
 */
package com.lorvatro.watanyeaschools.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.forget_password.ForgetPasswordActivity
import com.lorvatro.watanyeaschools.ui.school_management_system.SchoolManagementActivity
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.PeriodOptionsActivity
import com.lorvatro.watanyeaschools.utils.Util
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity<LoginPresenter>(), LoginView {
    // Dropdown position of the chosen user type. It starts at 0, so the first entry is
    // preselected, and only the item-click listener changes it.
    private var selectedUserType: Int? = 0
    // Written only by clientDataSuccess and clientDataFailed. Both sign-in buttons check it before
    // starting any sign-in.
    private var clientDataAvailable = false
    override fun instantiatePresenter() = LoginPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        // The locale is applied to the base context before any layout is inflated, so every
        // resource lookup uses the chosen language.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Shown at once and hidden only through hideProgressbar.
        showProgressbar()
        forgetPassBtn?.setOnClickListener { startActivity(Intent(this, ForgetPasswordActivity::class.java)) }
        handleUserTypeATV()
        // The result of this request arrives later as clientDataSuccess or clientDataFailed.
        presenter?.getDeviceInfo()
        loginBtn?.setOnClickListener {
            if (clientDataAvailable){
                checkValidation(userNameET?.text.toString(), passET?.text.toString())
            }else{
                presenter?.getDeviceInfo()
                Toast.makeText(this, getString(R.string.client_data_not_available_mag), Toast.LENGTH_LONG).show()
            }

        }

        microsoftLoginBtn?.setOnClickListener {
            if (clientDataAvailable){

                // Both buttons are disabled so a second tap cannot start a parallel flow. The
                // failure paths re-enable them through enableLoginButtons.
                showProgressbar()
                loginBtn?.isEnabled = false
                microsoftLoginBtn?.isEnabled = false
                FirebaseAuth.getInstance().useAppLanguage()
                val activity: Activity = this@LoginActivity
                val auth = FirebaseAuth.getInstance()
                val pending = auth.pendingAuthResult
                // Resume a provider sign-in that is already in progress
                if (pending != null) {
                    pending
                        .addOnSuccessListener { authResult ->
                            handleMicrosoftSuccess(authResult)
                        }
                        .addOnFailureListener { e ->
                            handleMicrosoftFailure(e)
                        }
                } else {
                    // The "microsoft.com" provider id selects Microsoft sign-in in Firebase.
                    // startActivityForSignInWithProvider leaves this activity to run the provider
                    // flow.
                    val provider = OAuthProvider.newBuilder("microsoft.com").build()
                    FirebaseAuth.getInstance()
                        .startActivityForSignInWithProvider(activity, provider)
                        .addOnSuccessListener { authResult ->
                            handleMicrosoftSuccess(authResult)
                        }
                        .addOnFailureListener { e ->
                            handleMicrosoftFailure(e)
                        }
                }
            }else{
                presenter?.getDeviceInfo()
                Toast.makeText(this, getString(R.string.client_data_not_available_mag), Toast.LENGTH_LONG).show()
            }
        }
    }

    // Reads the provider's profile map from the Firebase result and forwards its "id" entry to the
    // presenter as an "ms_graph" login. A missing profile or id takes the same error path as a
    // failed sign-in.
    internal fun handleMicrosoftSuccess(authResult: AuthResult) {
        val userProfile = authResult.additionalUserInfo?.profile
        Log.i(LoginActivity::class.java.simpleName, "userProfile: " + userProfile)
        val userId = userProfile?.get("id")

        Log.i(LoginActivity::class.java.simpleName, "userId: " + userId)

        if (userId != null) {
            // The `as String` cast throws ClassCastException if the profile id is not a String.
            presenter?.handleSocialSignInService("ms_graph", userId as String, "LOGIN")
        } else {
            showError()
            hideProgressbar()
            enableLoginButtons()
        }
    }

    // Logs the exception, then restores the screen: error dialog, hidden progress bar, enabled
    // buttons.
    internal fun handleMicrosoftFailure(e: Exception) {
        Log.e(LoginActivity::class.java.simpleName, "Microsoft error", e)
        showError()
        hideProgressbar()
        enableLoginButtons()
    }

    // Checks every field before deciding, so all empty fields are marked at once rather than only
    // the first.
    private fun checkValidation(userCode: String, password: String) {
        var validation = true
        if (selectedUserType == null) {
            validation = false
            userTypeATV?.error = resources.getString(R.string.empty_field)
        } else {
            userTypeATV?.error = null
        }
        if (userCode.isEmpty()) {
            validation = false
            userNameET?.error = resources.getString(R.string.empty_field)
        } else {
            userNameET?.error = null
        }
        if (password.isEmpty()) {
            validation = false
            passET?.error = resources.getString(R.string.empty_field)
        } else {
            passET?.error = null
        }
        // Dispatch by dropdown position: 0 calls handleSignInService and 1 calls
        // handleTeacherSignInService. Any other position passes validation but calls neither
        // service.
        if (validation) if (selectedUserType == null || (selectedUserType != 0)) {
            if (selectedUserType != null && selectedUserType == 1) {
                presenter?.handleTeacherSignInService(userCode, password, "LOGIN")
            }
        } else {
            presenter?.handleSignInService(userCode, password, "LOGIN")
        }
    }

    private fun handleUserTypeATV() {
        userTypeATV?.setAdapter(ATVAdapter(this, R.layout.text_view_drop_down, resources.getStringArray(R.array.userType)))
        userTypeATV?.threshold = 1
        // TYPE_NULL keeps the soft keyboard closed, so the field can only be filled by picking
        // from the list.
        userTypeATV?.inputType = InputType.TYPE_NULL
        // Shows the label for the current selection, falling back to entry 0.
        userTypeATV?.setText(resources.getStringArray(R.array.userType)[selectedUserType?:0])
        userTypeATV?.setOnTouchListener {
                view, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    userTypeATV?.showDropDown()
                }
            }
            // Hands the event on to the view's own touch handling so normal processing still runs.
            // If the view is null, the event is reported as consumed.
            view?.onTouchEvent(event) ?: true
        }
        userTypeATV?.setOnItemClickListener { adapterView, view, position, id ->
            selectedUserType = position
            // Position 1 signs in with an email address; every other position uses a username
            // code.
            if (position == 1){
                userNameET?.hint = getString(R.string.email)
            }else{
                userNameET?.hint = getString(R.string.username_code)
            }
        }
    }

    override fun showProgressbar() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
    }

    // Registration is asked for again when the user taps a sign-in button, not at once in a loop.
    override fun clientDataFailed() {
        clientDataAvailable = false
    }

    override fun clientDataSuccess() {
        clientDataAvailable = true
    }

    override fun loginSuccess() {
        // After a credential login, the entered code and password are stored under fixed keys
        // before leaving the screen.
        SharedPreferenceHelper.saveValue("LOGGED_CODE", userNameET?.text.toString())
        SharedPreferenceHelper.saveValue("LOGGED_PASSWORD", passET?.text.toString())
        openHome()
    }

    override fun loginFailed() {
    }

    override fun showError() {
        Dialogs.showMsgDialog(
            this, resources.getString(R.string.error_msg)
        )
    }

    override fun enableLoginButtons() {
        loginBtn?.isEnabled = true
        microsoftLoginBtn?.isEnabled = true
    }

    override fun socialLoginSuccess() {
        // A social sign-in stores no credentials and goes straight to the home screen.
        openHome()
    }

    private fun openHome(){
        // finishAffinity finishes this activity and those below it in the task, so Back cannot
        // return to login. If the saved user type matches neither value, no new screen is started.
        finishAffinity()
        if(SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED") == "USER_TYPE_PARENT_STUDENT" ){
            startActivity(Intent(this, SchoolManagementActivity::class.java))
        }else if(SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED") == "USER_TYPE_TEACHER" ){
            var intent = Intent(this, PeriodOptionsActivity::class.java)
            intent.putExtra("type","teacherHome")
            startActivity(intent)
        }
    }
}
