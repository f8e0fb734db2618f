/*
 * Fetches a student's subjects and a paged weekly plan from the API with RxJava and passes the
 * results to a WeeklyPlanView. Each request picks a bearer token from the saved login type, shows
 * the progress bar, runs on the io scheduler and delivers on the main thread. Both requests store
 * their disposable in the one subscription field, which onViewDestroyed disposes.
 * apiServicesInterface is injected and must be set before either request runs.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan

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
import retrofit2.Response
import javax.inject.Inject

class WeeklyPlanPresenter(view: WeeklyPlanView) : BasePresenter<WeeklyPlanView>(view) {

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    override fun onViewCreated() {

    }

    /**
     * Holds only the latest request: a new call overwrites it, so onViewDestroyed disposes only
     * the most recent stream.
     */
    private var subscription: Disposable? = null

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    fun getSubjects(studentId: Long) {
        val language = Util.getLocale()
        val type: String? = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        // A USER_TYPE_PARENT_STUDENT login uses the parent/student token and any other type uses
        // the teacher token; if that record is missing, the null token is interpolated and the
        // header becomes "Bearer null".
        val accessToken = "Bearer ${
            if (type == "USER_TYPE_PARENT_STUDENT"){
                SharedPreferenceHelper.getUserData()?.access_token
        } else {
            SharedPreferenceHelper.getTeacherData()?.access_token
        }
        }"
        view.showProgressbar()
        // doOnTerminate hides the progress bar once the stream completes or fails, on top of the
        // handlers hiding it.
        subscription = apiServicesInterface.getSubjects(studentId,accessToken, language, "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }.subscribe(
                        { response: Response<IdNameResponse> -> onSubjectsSuccess(response) },
                        { error: Throwable -> onError(error) })
    }

    private fun onSubjectsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code = response.code()
        // Any 2xx code shows the subjects, and a null body or data becomes an empty list; other
        // codes show the error body in a dialog and then the empty state.
        when (code) {
            in 200..299 -> view.showSubjects(response.body()?.data ?: listOf())

            else -> { Dialogs.showErrorDialog(view.context, response.errorBody()); view.showNoResult() }
        }
    }


    fun getWeeklyPlan(sonId: Long, subject: Long?, date: String?, page: Int) {
        val language = Util.getLocale()
        val type: String? = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val accessToken = "Bearer ${
            if (type == "USER_TYPE_PARENT_STUDENT"){
                SharedPreferenceHelper.getUserData()?.access_token
            } else {
                SharedPreferenceHelper.getTeacherData()?.access_token
            }
        }"
        view.showProgressbar()
        subscription = apiServicesInterface.getWeeklyPlan(sonId, date, subject, page, accessToken, language, "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }.subscribe(
                        { response: Response<WeeklyPlanResponse> -> onSuccess(response) },
                        { error: Throwable -> onError(error) })
    }

    private fun onSuccess(response: Response<WeeklyPlanResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code = response.code()
        // A 2xx response is shown only when data is non-null, and the page count falls back to 1
        // when meta or last_page is missing. Other codes show the dialog without calling
        // showNoResult.
        when (code) {
            in 200..299 -> if (response.body()?.data != null) {
                view.showResult(response.body()?.data!!, response.body()?.meta?.last_page ?: 1)
            }

            else -> Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    /**
     * Reached by network or parsing failures; HTTP error codes arrive in the success handlers as
     * Response objects.
     */
    private fun onError(error: Throwable) {
        view.hideProgressbar()
        ApiError.onError(error, view.context)
    }

}
