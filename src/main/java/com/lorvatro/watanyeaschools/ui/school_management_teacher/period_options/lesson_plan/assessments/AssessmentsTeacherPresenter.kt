/*
 * Sends the teacher's assessment list and delete requests and reports their outcomes to
 * AssessmentsTeacherView. Each request builds a bearer token from stored teacher data and shows
 * progress. It runs on the io scheduler, delivers on the main thread and hides progress on
 * terminate. A delete saves its row position in assessmentPosition, so the success callback can
 * tell the view which row to drop. Both requests share onError, and apiServicesInterface must be
 * injected before either runs.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments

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

class AssessmentsTeacherPresenter(view: AssessmentsTeacherView) :
    BasePresenter<AssessmentsTeacherView>(view) {


    /**
     * Using this before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Holds the list and delete requests together, so onViewDestroyed disposes all of them.
     */
    private val subscription = CompositeDisposable()
    /**
     * Each deleteAssessment call overwrites this, so a delete success reports the position from
     * the most recent call.
     */
    var assessmentPosition: Int?= null

    override fun onViewCreated() {

    }

    /**
     * Once disposed, the composite also disposes anything added later, so requests made after this
     * never deliver.
     */
    override fun onViewDestroyed() {
        subscription.dispose()
    }

    fun getTeacherAssessments(subjectId: Long,classId: Long?,groupId: Long?,date: String,page: Int) {

        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        // subscribeOn puts the network call on io, and observeOn delivers the callbacks on the
        // main thread, where the view is touched.
        val observable = apiServicesInterface.getTeacherAssessments(
            subjectId,classId,groupId,page,
            token,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription.add(observable.subscribe(
            { this.onSuccess(it) },
            { this.onError(it) }))
    }

    /**
     * Because the call emits a Retrofit Response, non-2xx replies arrive here instead of onError,
     * so the status is checked by hand.
     */
    private fun onSuccess(response: Response<AssessmentsTeacherResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val status = response.code()
        if (200 > status || 299 < status) {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())

        } else {
            // A 2xx reply with null data updates nothing on the view.
            if (response.body()?.data != null) {
                val objectList: List<AssessmentsTeacherResponse.Data> = response.body()?.data!!
                // A missing meta or last_page counts as a single page.
                val lastPage = response.body()?.meta?.last_page?:1
                view.showAssessments(objectList, lastPage)
            }
        }
    }

    fun deleteAssessment(assessmentId: Long?, position: Int?) {
        assessmentPosition = position
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        val observable = apiServicesInterface.deleteTeacherAssessments(assessmentId,
            token,
            Util.getLocale(),
            "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription.add(observable.subscribe(
            { this.onDeleteSuccess(it) },
            { this.onError(it) }
        ))
    }

    private fun onDeleteSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val status = response.code()
        if (200 > status || 299 < status) {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())

        } else {
            // If deleteAssessment was given a null position, this throws a NullPointerException.
            view.deleteAssessmentSuccess(assessmentPosition!!)
        }
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ", t.message.toString())
        // Network failures take priority. An HttpException with 400 means no result, and every
        // other failure shows the generic error.
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
            Log.e("Error type:", "network failure")
        } else if (t is HttpException) {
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
