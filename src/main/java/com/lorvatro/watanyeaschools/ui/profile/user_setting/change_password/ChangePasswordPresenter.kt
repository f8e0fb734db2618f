/*
 * Sends a change-password request for the logged-in user and hands the result to a
 * ChangePasswordView. handleChangePasswordService remembers the new password and builds the bearer
 * token from the saved user type. It runs the call on the IO scheduler and delivers the result on
 * the main thread to onSuccess or onError. On a 2xx reply the new password is saved under
 * LOGGED_PASSWORD before the view is told, so the saved value changes only once the server accepts
 * it.
 */
package com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Response

class ChangePasswordPresenter constructor(
        view: ChangePasswordView) : BasePresenter<ChangePasswordView>(view) {
    private var subscription: Disposable? = null

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Carries the new password from the request to its response; it is set before the call starts,
     * so onSuccess can read it with !!.
     */
    var newPass: String? = null

        override fun onViewCreated() {

        }

        override fun onViewDestroyed() {
            if (subscription != null) {
                subscription?.dispose()
            }
        }

        fun handleChangePasswordService(oldPassword: String, newPassword: String, confirmPassword: String) {
            newPass = newPassword
            view.showProgressbar()

            val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
            // Same token rule as logout: parent/student sessions use the user data token, and any
            // other type uses the teacher data token.
            val accesstoken = "Bearer " + if (userType.equals("USER_TYPE_PARENT_STUDENT", false)) {
                SharedPreferenceHelper.getUserData()?.access_token
            } else {
                SharedPreferenceHelper.getTeacherData()?.access_token
            }

            val observe = apiServicesInterface.changePassword(oldPassword, newPassword, confirmPassword,
                    accesstoken, Util.getLocale(), "application/json").let{
                it.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).doOnTerminate { view.hideProgressbar() }
            }
            subscription = observe.subscribe({onSuccess(it)}) { onError(it) }

        }

        private fun onSuccess(it: Response<StatusMsgResponse>) {
            Log.e("resp: ", it.toString())
            view.hideProgressbar()
            Log.e("Login Response:: ", Gson().toJson(it.body()))
            when {
                // Only the HTTP code decides here, unlike logout, which also checks the body
                // status, so HTTP 200 with any body counts as success.
                it.code() !in 200..299 -> {
                    Dialogs.showErrorDialog(view.getContext(), it.errorBody())
                }
                else -> {
                    SharedPreferenceHelper.saveValue("LOGGED_PASSWORD",newPass!!)
                    // Falls back to "Success" when the body or its message is null.
                    view.changePasswordSuccess(it.body()?.message?:"Success")

                }
            }

        }

        private fun onError(t: Throwable) {
            view.hideProgressbar()
            ApiError.onError(t, view.getContext())
        }

}
