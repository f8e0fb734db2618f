/*
 * Loads the subject list and paged extra resources for a student and passes each outcome to
 * ExtraResourcesView. Each request picks the parent/student token or the teacher token from the
 * saved user type. It runs the call on the io scheduler, delivers on the main thread and hides the
 * progress bar when it ends. Responses outside 200–299 open an error dialog, empty data shows the
 * no-result state, and thrown errors go to ApiError. Failures of the extra resources request also
 * call pageFailed on the view.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources

import android.annotation.SuppressLint
import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Response

class ExtraResourcesPresenter(view: ExtraResourcesView) : BasePresenter<ExtraResourcesView>(view) {
    /**
     * Holds only the latest request. A new extra resources request disposes the one before it (a
     * page of another filter must not land in the new list), and onViewDestroyed disposes the
     * latest.
     */
    private var subscription: Disposable? = null

    /**
     * This must be injected before either request method runs, because reading a lateinit property
     * that is still unset throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    override fun onViewCreated() {
    }

    fun getSubjects(studentId: Long) {
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        // Any saved type other than USER_TYPE_PARENT_STUDENT uses the teacher token. If the chosen
        // user data is null, the template produces the text "Bearer null".
        val finalToken =
            "Bearer ${if (userType.equals("USER_TYPE_PARENT_STUDENT")) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token}"
        //Set progress bar
        view.showProgressbar()

        // subscribeOn applies to the upstream call wherever it sits in the chain, so the request
        // runs on io while results arrive on the main thread.
        subscription =
            apiServicesInterface.getSubjects(studentId, finalToken, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(this::onSubjectsSuccess,
                    this::onError)
    }


    @SuppressLint("LogNotTimber")
    private fun onSubjectsSuccess(response: Response<IdNameResponse>) {
        //Hide progress bar
        view.hideProgressbar()

        //Log Success response
        Log.e(
            "Response:: ",
            Gson().toJson(response.body()))

        // Any code below 200 or above 299 counts as failure. For example, 401 shows the error body
        // in a dialog, while 204 with no body falls through to showNoResult.
        if (200 > response.code() || 299 < response.code()) {

            Dialogs.showErrorDialog(view.context, response.errorBody())
        } else {
            if (!response.body()?.data.isNullOrEmpty()) {
                // The !! is covered by the non-empty check just above.
                view.showSubjects(response.body()?.data!!)
            } else {
                view.showNoResult()
            }
        }

    }

    /**
     * subject and date are nullable and are forwarded to the API as they are, together with the
     * page number.
     */
    fun getExtraResources(studentId: Long, subject: Long?, date: String?, page: Int) {
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val finalToken =
            "Bearer ${if (userType.equals("USER_TYPE_PARENT_STUDENT")) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token}"
        //Set progress bar
        view.showProgressbar()

        subscription?.dispose()
        subscription = apiServicesInterface.getExtraResources(
            studentId,
            date,
            subject,
            page,
            finalToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe(this::onSuccess) { view.pageFailed(); onError(it) }
    }


    @SuppressLint("LogNotTimber")
    private fun onSuccess(response: Response<ExtraResourcesResponse>) {
        //Hide progress bar
        view.hideProgressbar()

        //Log Success response
        Log.e(
            "Response:: ",
            Gson().toJson(response.body()))

        if (200 > response.code() || 299 < response.code()) {
            Dialogs.showErrorDialog(view.context, response.errorBody())
            view.pageFailed()
        } else {
            if (!response.body()?.data.isNullOrEmpty()) {
                // When meta or last_page is missing, the view is told there is 1 page; for
                // example, 10 items with no meta give showResult(items, 1).
                view.showResult(response.body()?.data!!, response.body()?.meta?.last_page ?: 1)
            } else {
                view.showNoResult()
            }
        }

    }

    /**
     * Thrown errors with no HTTP response land here; only the extra resources path calls
     * pageFailed before this.
     */
    private fun onError(e: Throwable) {
        //Hide progress bar
        view.hideProgressbar()
        ApiError.onError(e, view.context)
    }
}
