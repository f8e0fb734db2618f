/*
 * Loads one page of notifications for the logged-in account and passes the result to the view.
 * getNotifications builds a bearer token from whichever stored account matches the saved user
 * type, then runs the request on an IO thread. The result comes back on the main thread to
 * onSuccess or onError. The one held subscription is disposed when the view is destroyed.
 */
package com.lorvatro.watanyeaschools.ui.notification

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Response

class NotificationsPresenter(view: NotificationsView) : BasePresenter<NotificationsView>(view) {
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    var provider: String? = null
    /**
     * Holds only the latest request, so a second getNotifications call replaces it and only that
     * newest one is disposed in onViewDestroyed.
     */
    private var subscription: Disposable? = null

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    fun getNotifications(page: Int) {

        // If the stored account or its access_token is null, string concatenation appends the text
        // "null" after the "Bearer " prefix.
        var token = "Bearer "
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")

        // Any other saved type, including a missing one, falls through to the teacher account's
        // token.
        if (userType.equals("USER_TYPE_PARENT_STUDENT")) {
            token += SharedPreferenceHelper.getUserData()?.access_token
        } else token += SharedPreferenceHelper.getTeacherData()?.access_token


        view.showProgressbar()
        val observable: Observable<Response<NotificationResponse>> = apiServicesInterface
            .getNotification(page, token, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                // Runs on both success and error, so the progress bar is hidden whichever way the
                // request ends.
                view.hideProgressbar()
            }
        subscription = observable.subscribe({ response ->
            onSuccess(
                response
            )
        }, { t -> onError(t) })
    }


    private fun onSuccess(response: Response<NotificationResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val statusCode = response.code()
        // A status outside 200–299, for example 401, shows an error dialog built from the error
        // body instead of any list.
        if (200 > statusCode || 299 < statusCode) {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        } else {
            // A successful reply without data shows the empty state. With data, the page count
            // defaults to 1 when meta or last_page is absent.
            if (response.body()?.data != null) {
                view.notificationsSuccess(
                    response.body()!!.data!!,
                    response.body()?.meta?.last_page ?: 1
                )
            } else view.showNoResult()


        }

    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()

        // Reached when no Response arrives, such as a network or parsing failure; HTTP error codes
        // are handled in onSuccess.
        ApiError.onError(t, view.getContext())
    }
}
