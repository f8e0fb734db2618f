/*
 * Fetches one homework's details and posts submission corrections for the teacher screen, each as
 * a Retrofit call run on the io scheduler with results delivered on the main thread. Every request
 * sends the stored teacher access token as a Bearer header, plus the app locale. A 2xx reply goes
 * to the view: the details, no-result when data is null, or correction success. A non-2xx reply
 * opens an error dialog with the error body, and a thrown error is sorted into network failure, no
 * result or general error.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details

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

class HomeworkDetailsTeacherPresenter(view: HomeworkDetailsTeacherView) :
    BasePresenter<HomeworkDetailsTeacherView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Holds the latest request; each call replaces it, and onViewDestroyed disposes it.
     */
    private var subscription: Disposable? = null

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    fun getHomeworkDetails(homeworkId: Long?) {
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        // doOnTerminate hides the progress bar on success and on error alike.
        subscription = apiServicesInterface.detailsTeacherHomework(homeworkId, token, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe({ response -> onDetailsSuccess(response) }) { throwable -> onError(throwable) }
    }

    private fun onDetailsSuccess(response: Response<HomeworkDetailsTeacherResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // Any 2xx code counts as success; a 204 with no body has null data and ends in
        // showNoResult.
        if (response.code() in 200..299) {
            val data = response.body()?.data
            if (data != null) view.showDetails(data) else view.showNoResult()
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }
    }

    /**
     * id is the student's submission (StudentHomework.id).
     */
    fun addCorrection(id: Long?, degree: String, grade: String, note: String) {
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        subscription = apiServicesInterface.addCorrection(id, degree, grade, note, token, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe({ response -> onCorrectionSuccess(response) }) { throwable -> onError(throwable) }
    }

    private fun onCorrectionSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (response.code() in 200..299) {
            view.addCorrectionSuccess()
        } else {
            // Correction failures use the key-value error dialog, unlike the details load.
            Dialogs.showKeyValueErrorDialog(view.getContext(), response.errorBody())
        }
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ", t.message.toString())
        // Network errors are checked first, then HTTP 400 means no result; anything else shows the
        // generic error.
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
        } else if (t is HttpException && t.code() == 400) {
            view.showNoResult()
        } else {
            view.showError()
        }
    }
}
