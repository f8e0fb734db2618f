/*
 * Loads complaint types and sends a complaint through apiServicesInterface using RxJava. Each
 * request runs on the io scheduler and delivers its result on the main thread. Request parameters
 * come from the user data stored in SharedPreferenceHelper: the school id for both requests, plus
 * the parent id and a Bearer token for the send. Each request shows the progress overlay first and
 * hides it on terminate and in its handlers. A 2xx response goes to the view, any other code shows
 * its error body in a dialog, and thrown errors go to ApiError. apiServicesInterface is lateinit
 * and must be injected before either request method runs.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Response

class SendComplaintPresenter(view: SendComplaintView) : BasePresenter<SendComplaintView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Both requests are added here, so both are disposed on destroy.
     */
    private val subscription = CompositeDisposable()

    override fun onViewCreated() {}

    override fun onViewDestroyed() {
        // After dispose, the composite also disposes anything added later, so a request started
        // after destruction never delivers.
        subscription.dispose()
    }

    //complaint
    fun sendComplaint(type: Long, description: String) {
        val parentId = SharedPreferenceHelper.getUserData()?.user?.parent?.id!!
        val schoolId = SharedPreferenceHelper.getUserData()?.user?.school?.id!!
        // The token is read from stored data on every call, so the latest saved token is used.
        val authorization = "Bearer " + SharedPreferenceHelper.getUserData()?.access_token


        view.showProgressbar()
        // Because subscribeOn applies to the source wherever it sits in the chain, the call runs
        // on io while results and doOnTerminate run on the main thread.
        val observable = apiServicesInterface.sendComplaint(type, description, parentId,
            schoolId, authorization, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription.add(observable.subscribe({ response -> onSuccess(response) }
        ) { t -> onError(t) })
    }

    private fun onSuccess(response: Response<StatusMsgResponse>) {
        Log.e("resp: ", response.toString())
        // This hide repeats the one in doOnTerminate. Setting GONE twice has no further effect.
        view.hideProgressbar()
        val gson = Gson()
        Log.e("Login Response:: ", gson.toJson(response.body()))
        // For example, 201 counts as success, while 404 opens the error dialog. A null body or
        // message passes "" to the view.
        if (response.code() in 200..299) {

            view.sendComplaintSuccess(response.body()?.message?:"")
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }


    //complaint types
    fun getComplaintTypes() {
        view.showProgressbar()
        val schoolId = SharedPreferenceHelper.getUserData()?.user?.school?.id!!

        val observable = apiServicesInterface.complaintTypes(schoolId,
            Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription.add(observable.subscribe({ response -> onTypeSuccess(response) }
        ) { t -> onError(t) })
    }

    private fun onTypeSuccess(response: Response<IdNameResponse>) {
        Log.e("resp: ", response.toString())
        view.hideProgressbar()
        val gson = Gson()
        Log.e("Login Response:: ", gson.toJson(response.body()))
        // As for the complaint, any code outside 2xx shows the error body in a dialog.
        if (response.code() in 200..299) {
            val types = response.body()?.data
            // A null or empty list never reaches the view, so the dropdown gets no adapter and the
            // type cannot be chosen.
            if (!types.isNullOrEmpty())
                view.complaintTypesSuccess(types)
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    //on error
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        // Network and parsing failures arrive here instead of in onSuccess or onTypeSuccess.
        ApiError.onError(t, view.context)
    }
}
