/*
 * Loads a student's subjects and one page at a time of their lesson plans over Retrofit with
 * RxJava, and passes the results to `LessonPlanView`. Each request picks a parent/student or
 * teacher bearer token from the saved login type, runs on the IO scheduler and delivers on the
 * main thread. The progress bar is shown before a request and hidden when it terminates. Subjects
 * go to `showSubjects`; a plan page goes to `showResult` together with the last page number, and
 * any failure calls `pageFailed`, which lets the view undo its paging state.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Response

class LessonPlanPresenter(view: LessonPlanView) : BasePresenter<LessonPlanView>(view) {
    /**
     * This is injected after construction and must be set before either request is made, or the
     * `lateinit` access throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    override fun onViewCreated() {
    }

    /**
     * subscription holds only the most recently started request, so only that one is disposed
     * here. A new lesson plans request disposes the one before it, so a page of another filter
     * cannot land in the new list.
     */
    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    private var subscription: Disposable? = null


    fun getSubjects(studentId: Long) {
        var token = ""
        // The check is case-sensitive, so only the exact `USER_TYPE_PARENT_STUDENT` value uses the
        // user token. Any other saved value takes the teacher branch.
        if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals(
                "USER_TYPE_PARENT_STUDENT",
                false
            )
        ) {
            token = "Bearer ${SharedPreferenceHelper.getUserData()?.access_token}"
        } else { // for teachers
            token = "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"
        }
        view.showProgressbar()
        // `subscribeOn` sends the network call to IO wherever it sits in the chain. `observeOn`
        // moves `doOnTerminate` and both handlers onto the main thread, so they can touch the
        // view.
        val observable: Observable<Response<IdNameResponse>> = apiServicesInterface.getSubjects(studentId,token,Util.locale,"application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        subscription = observable.subscribe(this::onSuccess, this::onError)
    }

    private fun onSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // A Retrofit `Response` reaches `onSuccess` for HTTP errors too, so the status is checked
        // here. For example, a 404 shows the error dialog built from `errorBody`.
        when (response.code()) {
            in 200..299 -> {
                // An empty subject list still loads the plans, so that an empty screen shows its message.
                view.showSubjects(response.body()?.data.orEmpty())
            }
            else -> {
                Dialogs.showErrorDialog(view.getContext(), response.errorBody())
            }
        }
    }

    /**
     * This handles thrown failures, such as no network or a body that fails to parse, and not HTTP
     * error statuses.
     */
    private fun onError(e: Throwable) {
        view.hideProgressbar()
        ApiError.onError(e, view.getContext())
    }
    /**
     * `subject` and `date` may be null and are passed to the API as they are, so a null filter is
     * left for the server to handle.
     */
    fun getLessonPlans(studentId: Long, subject: Long?,date:String?,page:Int) {
        var token = ""
        if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals(
                "USER_TYPE_PARENT_STUDENT",
                false
            )
        ) {
            token = "Bearer ${SharedPreferenceHelper.getUserData()?.access_token}"
        } else { // for teachers
            token = "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"
        }
        view.showProgressbar()
        val observable: Observable<Response<LessonPlanResponse>> = apiServicesInterface.getLessonPlan(studentId,date,subject,page, token, Util.locale, "application/json",)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
        subscription?.dispose()
        // `pageFailed` runs before the shared error handler, so the view can reset its page state
        // for thrown errors as well as HTTP ones.
        subscription = observable.subscribe(this::onPlanSuccess) { view.pageFailed(); onError(it) }
    }

    private fun onPlanSuccess(response: Response<LessonPlanResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> {
                // A 2xx reply with no `data` counts as a failed page rather than an empty one.
                if (response.body()?.data!=null)

                    // When `meta` or `last_page` is missing, the result is treated as a single
                    // page, so the view stops asking for more after page 1.
                    view.showResult(response.body()?.data!!,response.body()?.meta?.last_page?:1)
                else view.pageFailed()
            }
            else -> {
                // Non-2xx replies both show the server's error and mark the page as failed.
                Dialogs.showErrorDialog(view.getContext(), response.errorBody())
                view.pageFailed()
            }
        }
    }
}
