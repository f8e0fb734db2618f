/*
 * Loads a student's subjects and one page of assessments from the API and hands the results to the
 * view. Both requests build a bearer token from either the parent/student data or the teacher
 * data, depending on the saved login type. Each request shows the progress bar and runs on the IO
 * scheduler, with results delivered on the main thread. A 2xx response goes to the view, while any
 * other code shows an error dialog built from the error body. Thrown errors go through onError.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.assessments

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

class AssessmentsPresenter(view: AssessmentsView) : BasePresenter<AssessmentsView>(view) {
    /**
     * Holds only the latest request, which onViewDestroyed disposes. A new assessments request
     * disposes the one before it, so a page of another filter cannot land in the new list.
     */
    private var subscription: Disposable? = null

    /**
     * Must be injected before getSubjects or getAssessments runs, since reading an unset lateinit
     * property throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewCreated() {

    }

    override
    fun onViewDestroyed() {
        subscription?.dispose()
    }

    fun getSubjects(studentId: Long) {
        // The user token is used only when the saved login type is exactly
        // "USER_TYPE_PARENT_STUDENT"; any other value, including none saved, takes the teacher
        // token.
        val tk: String = "Bearer " + if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED") == "USER_TYPE_PARENT_STUDENT") SharedPreferenceHelper.getUserData()?.access_token
        else SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()

        // subscribeOn moves the request onto the IO thread and observeOn runs the callbacks on the
        // UI thread; doOnTerminate hides the progress bar on both success and error.
        subscription = apiServicesInterface.getSubjects(studentId,tk,Util.getLocale(),"application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe({ onSubjectsSuccess(it) }) { onError(it) }
    }

    private fun onSubjectsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // Only codes 200 to 299 count as success, so a 404 opens the error dialog and switches the
        // view to its no-result state.
        if (response.code() in 200..299) {
            // An empty or missing subject list still leads to the assessments request.
            view.showSubjects(response.body()?.data ?: listOf())
        } else { Dialogs.showErrorDialog(view.context, response.errorBody()); view.showNoResult() }
    }



    /**
     * A null subject or date is passed through unchanged to the request.
     */
    fun getAssessments(studentId: Long, subject: Long?, date: String?, page: Int) {
        val tk: String = "Bearer " + if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED") == "USER_TYPE_PARENT_STUDENT") SharedPreferenceHelper.getUserData()?.access_token
        else SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()

        subscription?.dispose()
        subscription = apiServicesInterface.getAssessments(studentId,date,subject,page,tk,Util.getLocale(),"application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe({ onSuccess(it) }) { view.pageFailed(); onError(it) }
    }

    private fun onSuccess(response: Response<AssessmentsResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (response.code() in 200..299) {
            if (response.body()?.data != null)
                // If meta or last_page is absent, last defaults to 1 and the page is treated as
                // the only one; with last_page 3 the view gets 3.
                view.showResult(response.body()?.data!!, response.body()?.meta?.last_page?:1)
            else view.pageFailed()
        } else { Dialogs.showErrorDialog(view.context, response.errorBody()); view.pageFailed() }
    }

    /**
     * Shared by both requests: it hides the progress bar, then passes the throwable to ApiError
     * with the view's context.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        ApiError.onError(t, view.context)
    }

}
