/*
 * Fetches a teacher's extra resources page by page and deletes single resources through the
 * injected API service, passing the outcome to the view. Each request runs on the io scheduler and
 * delivers its result on the main thread. Successes go to onSuccess or onDeleteSuccess, and
 * failures go to the shared onError. A delete saves its list position in resourcePosition, which
 * onDeleteSuccess reads back. apiServicesInterface must be injected before either request is made.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

class ExtraResourcesTeacherPresenter(view: ExtraResourcesTeacherView) : BasePresenter<ExtraResourcesTeacherView>(view) {

    /**
     * Every request is held; disposing them in onViewDestroyed stops callbacks from reaching a
     * view that is gone.
     */
    private val subscription = CompositeDisposable()
    /**
     * Holds the position from the latest deleteExtraResources call only, so a later delete
     * overwrites an earlier one still in flight.
     */
    var resourcePosition: Int? = null
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        subscription.dispose()
    }


    fun getTeacherExtraResources(subjectId: Long, classId: Long?, groupId: Long?, date: String, page: Int) {
        val authToken = "Bearer ${SharedPreferenceHelper.teacherData?.access_token}"
        view.showProgressbar()
        val observable = apiServicesInterface.getTeacherExtraResources(subjectId, classId, groupId, page, authToken, Util.getLocale() , "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({
                    view.hideProgressbar()
                })
        subscription.add(observable.subscribe({
            response: Response<ExtraResourcesTeacherResponse> ->
            onSuccess(response)
        }, {
            t: Throwable ->
            onError(t)
        }))
    }

    private fun onSuccess(response: Response<ExtraResourcesTeacherResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // Because the result is a Response, a non-2xx reply such as 404 arrives here rather than
        // in onError and is shown through the error dialog.
        if (response.code() in 200..299) {
            // A 2xx reply with null data updates nothing on the view.
            if (response.body()?.data != null) {
                // If meta or last_page is missing, the count defaults to 1, so the view sees a
                // single page.
                view.showExtraResources(response.body()!!.data!!, response.body()?.meta?.last_page ?: 1)
            }
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ", t.message.toString())
        // Network failures are checked before HTTP ones, so they always show the network failure
        // state.
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
            Log.e("Error type:", "network failure")
        } else if (t is HttpException) {
            // A 400 error is treated as an empty result rather than an error.
            if (t.code() == 400) {
                view.showNoResult()
            } else {
                view.showError()
            }
            Log.e("Error type:", "HttpException failure")
        } else {
            view.showError()
            Log.e("Error type:", "HttpException failure")
        }
    }

    /**
     * The position is saved before the request so that onDeleteSuccess can tell the view which row
     * to remove.
     */
    fun deleteExtraResources(resourceId: Long?, position: Int?) {
        resourcePosition = position
        val authToken = "Bearer ${SharedPreferenceHelper.teacherData?.access_token}"
        view.showProgressbar()
        val observable = apiServicesInterface.deleteTeacherExtraResources(resourceId, authToken, Util.getLocale() , "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({
                    view.hideProgressbar()
                })
        subscription.add(observable.subscribe({
            response: Response<StatusMsgResponse> ->
            onDeleteSuccess(response)
        }, {
            t: Throwable ->
            onError(t)
        }))
    }

    private fun onDeleteSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (response.code() in 200..299) {
            // The position passed to deleteExtraResources must not be null, or this throws a
            // NullPointerException.
            view.deleteExtraResourceSuccess(resourcePosition!!)
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }
    }
}
