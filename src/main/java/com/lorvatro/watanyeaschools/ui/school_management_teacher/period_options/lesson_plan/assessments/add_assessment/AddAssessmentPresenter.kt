/*
 * Sends a teacher's new or edited assessment to the server and reports the outcome to the view.
 * Each request adds a bearer token from stored teacher data, runs on an IO thread and delivers its
 * result on the main thread to onSuccess or onError. The progress bar is shown before each request
 * and hidden when it terminates. Both requests store their Disposable in one shared field, so only
 * the latest is disposed when the view is destroyed.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment

import android.util.Log
import com.google.gson.Gson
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
import retrofit2.HttpException
import retrofit2.Response

class AddAssessmentPresenter(view: AddAssessmentView) : BasePresenter<AddAssessmentView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    var classPosition: Int? = null
    /**
     * Holds only the most recent request; starting another replaces the reference without
     * disposing the earlier one.
     */
    private var subscription: Disposable? = null


    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        // Disposing stops a pending response from reaching a destroyed view; a null field means no
        // request was started.
        subscription.run { this?.dispose() }
    }

    fun addAssessment(
        subjectId: Long,
        classId: Long?,
        groupId: Long?,
        period: Int,
        date: String,
        title: String,
        type: Int
    ) {
        view.showProgressbar()
        val authToken = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        // The network call runs on Schedulers.io while the callbacks run on the main thread, so
        // they may touch view widgets.
        val call = apiServicesInterface.addTeacherAssessments(
            subjectId,
            classId,
            groupId,
            period,
            title,
            type,
            date,
            authToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }

        subscription = call.subscribe(
            { res -> onSuccess(res) },
            { error -> onError(error) }
        )
    }

    fun editAssessment(
        assessmentId: Long,
        subjectId: Long,
        classId: Long?,
        groupId: Long?,
        period: Int,
        date: String,
        title: String,
        type: Int
    ) {
        view.showProgressbar()
        val authToken = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        // Arguments follow the API method's order, with title and type before date, and pass the
        // literal "PUT" alongside the other fields.
        val call = apiServicesInterface.editTeacherAssessments(
            assessmentId,
            subjectId,
            classId,
            groupId,
            period,
            title,
            type,
            date,
            "PUT",
            authToken,
            Util.getLocale(),
            "application/json"
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }

        subscription = call.subscribe(
            { res -> onSuccess(res) },
            { error -> onError(error) }
        )
    }


    /**
     * Because the API returns a Response wrapper, non-2xx replies arrive here rather than in
     * onError; for example a 422 opens an error dialog built from errorBody, while a 201 reports
     * success. Add and edit both use this callback.
     */
    private fun onSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> {
                //on success
                view.addAssessmentSuccess()
            }
            else -> {
                Dialogs.showKeyValueErrorDialog(view.context, response.errorBody())
            }
        }
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ", "" + t.message)

        when {
            // Network failures are checked first, so they show the network message instead of a
            // generic error.
            Util.isNetworkThrowable(t) -> {
                view.showNetworkFailure()
                Log.e("Error type:", "network failure")
            }
            t is HttpException -> {
                // A 400 status is shown as no result; every other HTTP status shows the generic
                // error.
                if (t.code() == 400) view.showNoResult()
                //api error
                else view.showError()
                Log.e("Error type:", "HttpException failure")
            }
            else -> {
                //unknown error
                view.showError()
                Log.e("Error type:", "HttpException failure")
            }
        }
    }
}
