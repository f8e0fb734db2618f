/*
 * Sends the phone number and user type to the forgetPassword API call on an io thread and handles
 * the Response on the main thread. A 2xx code passes the body's message, or "Success" if there is
 * none, to forgetPasswordSuccess. Other codes, and thrown errors, show error dialogs. Every
 * subscription is kept in one CompositeDisposable, which is disposed when the view is destroyed.
 */
package com.lorvatro.watanyeaschools.ui.forget_password

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Response

class ForgetPasswordPresenter(view: ForgetPasswordView) : BasePresenter<ForgetPasswordView>(view) {
    /**
     * Must be injected before handleForgetPasswordService runs, or the lateinit access throws.
     */
    @Inject
    lateinit var apiServicesInterface : ApiServicesInterface
    override fun onViewCreated() {

    }

    private val subscription = CompositeDisposable()

    /**
     * Once disposed, the CompositeDisposable also disposes anything added to it later.
     */
    override fun onViewDestroyed() {
        subscription.dispose()
    }

    fun handleForgetPasswordService(phone: String, selectedUserType: Int) {
        view.showProgressbar()
        val observable = apiServicesInterface.forgetPassword(phone, selectedUserType, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }

        // Every request is kept, so onViewDestroyed disposes a confirm and a resend alike.
        subscription.add(observable.subscribe({ this.onSuccess(it) }) { this.onError(it) })
    }

    private fun onSuccess(response: Response<StatusMsgResponse>) {
        Log.e("resp: ",response.toString())
        view.hideProgressbar()
        Log.e("Login Response:: ", Gson().toJson(response.body()))

        // HTTP failures still arrive here as a Response. For example, a 404 takes the else branch
        // and shows its errorBody.
        when (response.code()) {
            in 200..299 -> {
                view.forgetPasswordSuccess(response?.body()?.message?:"Success")
            }
            else -> Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    /**
     * Reached for thrown failures, such as network errors, rather than for non-2xx codes.
     */
    private fun onError(throwable: Throwable) {
        view.hideProgressbar()

        ApiError.onError(throwable, view.context)
    }
}
