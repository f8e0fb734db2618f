/*
 * Validates and sends an email change for the logged-in user, then copies the accepted address
 * into stored user data. saveClicked checks the field against Android's email pattern, swaps the
 * save button for a progress bar and calls saveEmail, which runs editProfile off the main thread
 * and handles the result on it. sentEmail carries the address from the request to updateUserData,
 * and subscription holds the request so onViewDestroyed can dispose it.
 */
package com.lorvatro.watanyeaschools.ui.profile.change_email

import android.util.Log
import android.util.Patterns
import android.widget.Toast
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Response

class ChangeEmailPresenter(view: ChangeEmailView) : BasePresenter<ChangeEmailView>(view) {

    /* vars */
    private var subscription: Disposable? = null
    /** The address sent with the last save, stored once the server accepts it. */
    private var sentEmail: String? = null
    private val tag = ChangeEmailPresenter::class.simpleName

    /**
     * Being lateinit, this must be injected before the first save, or saveEmail throws on access.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /*****************************************************************
     * Overriding methods
     ****************************************************************/
    override fun onViewDestroyed() {
        super.onViewDestroyed()

        subscription?.dispose()
    }

    /*****************************************************************
     * General methods
     ****************************************************************/
    fun onCreate() {
        val userData = SharedPreferenceHelper.getUserData()
        // Missing user data or email leaves the field empty rather than null.
        view.setEmail(userData?.user?.email ?: "")
    }

    fun saveClicked() {
        val email = view.getEmail()

        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.hideSave()
            view.showProgressbar()

            saveEmail(email)
        } else {
            view.showError(view.context.getString(R.string.wrong_email_format))
        }
    }

    /*****************************************************************
     * Api methods
     ****************************************************************/
    private fun saveEmail(email: String) {
        sentEmail = email
        val token = "Bearer ${SharedPreferenceHelper.getUserData()?.access_token}"
        val request = apiServicesInterface.editProfile(SharedPreferenceHelper.getUserData()?.user?.id, email, "PUT", token, Util.locale, "application/json")

        // subscribeOn puts the network call on the IO scheduler; observeOn moves doOnTerminate and
        // both callbacks to the main thread, where the view may be touched.
        subscription = request.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                // Runs on both success and error, so the form is usable again whatever the
                // outcome.
                view.hideProgressbar()
                view.showSave()
            }.subscribe(
                { onSuccess(it) },
                { onError(it) }
            )
    }

    private fun onSuccess(response: Response<StatusMsgResponse>) {
        Log.i(tag, "onSuccess::${Gson().toJson(response.body())}")

        // Both the HTTP code and the body's status must be 2xx; HTTP 200 with body status 422, or
        // a missing body, goes to the error dialog.
        if (response.code() in 200..299 && IntRange(200, 299).contains(response.body()?.status)) {
            Toast.makeText(view.context, response.body()?.message ?: view.context.getText(R.string.completed_successfully), Toast.LENGTH_LONG).show()
            updateUserData()
        } else {
            // Retrofit fills errorBody() only for non-2xx HTTP codes.
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    private fun onError(t: Throwable) {
        Log.e(tag, "onError::${t.message}", t)

        // Network failures get the offline message; any other exception gets the generic one.
        if (Util.isNetworkThrowable(t)) {
            view.showError(view.context.getString(R.string.network_offline))
        } else {
            view.showError(view.context.getString(R.string.error_msg))
        }
    }

    /*****************************************************************
     * Shared preferences
     ****************************************************************/
    private fun updateUserData() {
        val userData = SharedPreferenceHelper.getUserData()
        // Rereads the stored copy and changes only its email, then saves it; nothing is written
        // when no user data is stored.
        userData?.user?.email = sentEmail

        userData?.let {
            SharedPreferenceHelper.saveUserData(it)
        }
    }

}
