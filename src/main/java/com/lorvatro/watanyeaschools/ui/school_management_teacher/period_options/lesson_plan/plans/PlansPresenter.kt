/*
 * Loads a teacher's lesson plans for a subject, an optional class or group and a date, and deletes
 * single plans. Both requests run on the io scheduler, deliver on the main thread and are held in
 * one CompositeDisposable. Each request shows the progress bar first and hides it on termination.
 * The success handlers hide it again and branch on the HTTP code. deletePlans stores the row
 * position first, so onDeleteSuccess can tell the view which row to remove. Stream failures from
 * either request go to onError, which maps them to network, no-result or generic error states.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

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

class PlansPresenter(
    view: PlansView
) : BasePresenter<PlansView>(view) {

    /**
     * Must be injected before getTeacherPlans or deletePlans runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Holds every request, so onViewDestroyed disposes a list load and a delete alike.
     */
    private val subscription = CompositeDisposable()
    /**
     * Written by deletePlans and read by onDeleteSuccess, so it holds only the position from the
     * most recent delete call.
     */
    var planPosition: Int? = null

    override fun onViewDestroyed() {
        // A disposed CompositeDisposable also disposes anything added later, so requests started
        // after this never deliver to the view.
        subscription.dispose()
    }

    override fun onViewCreated() {
    }

    fun getTeacherPlans(
        subjectId: Long,
        classId: Long?,
        groupId: Long?,
        date: String
    ) {
        // Always sends the teacher token, unlike deletePlans, which picks the token by the saved
        // user type.
        val authorization = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        val observable =
            apiServicesInterface.getTeacherPlans(
                subjectId,
                classId,
                groupId,
                date,
                authorization,
                Util.getLocale(),
                "application/json"
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        // The API returns a Retrofit Response, so any HTTP status arrives in onSuccess, and only
        // stream failures reach onError.
        subscription.add(observable.subscribe({ tResponse -> onSuccess(tResponse) }) { throwable ->
            onError(
                throwable
            )
        })
    }

    private fun onSuccess(response: Response<PlansResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code = response.code()

        // Codes outside 200–299, for example 404 or 500, show a dialog built from errorBody, and
        // the view's list is left untouched.
        if (code < 200 || code > 299) {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        } else if (response.body()?.data != null) {
            view.showPlans(response.body()?.data!!)
        }
    }

    fun deletePlans(planId: Long?, position: Int?) {
        planPosition = position
        // The saved type is compared ignoring case; only a parent/student session uses the user
        // token, and every other value falls back to the teacher token.
        val authorization =
            if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                    .equals("USER_TYPE_PARENT_STUDENT", false)
            )
                "Bearer " + SharedPreferenceHelper.getUserData()?.access_token
            else
                "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        view.showProgressbar()
        val observable =
            apiServicesInterface.deleteTeacherPlans(
                planId,
                authorization,
                Util.getLocale(),
                "application/json"
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription.add(
            observable.subscribe({ tResponse -> onDeleteSuccess(tResponse) }) { throwable ->
                onError(
                    throwable
                )
            })
    }

    private fun onDeleteSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code = response.code()

        // Same 2xx range check as onSuccess; the success branch needs no body data, only the
        // stored position.
        if (code < 200 || code > 299) {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        } else {
            // Requires deletePlans to have received a non-null position, since a null here throws.
            view.deletePlanSuccess(planPosition!!)
        }
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ", t.message.toString())
        // Network faults are checked first, so they never fall into the HTTP branches below.
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
            Log.e("Error type:", "network failure")
        } else if (t is HttpException) {
            // A 400 becomes the empty-result state, while any other code, for example 500, becomes
            // the generic error.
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
}
