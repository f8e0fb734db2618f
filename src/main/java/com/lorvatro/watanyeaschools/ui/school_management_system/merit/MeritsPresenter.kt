/*
 * Loads a student's merits page by page, and their merit count, from the API and pushes the
 * results into a MeritsView. Each request builds a Bearer token from the saved user type, runs on
 * the IO scheduler and is observed on the main thread. Each request is also tracked in one
 * CompositeDisposable that onViewDestroyed disposes. Replies go to onSuccess or onMeritsSuccess,
 * which split 2xx codes from all others, and thrown errors go to the shared onError.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Response

class MeritsPresenter(view: MeritsView) : BasePresenter<MeritsView>(view) {
    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        // Both requests are added to subscription, so each one still running is disposed here.
        subscription.dispose()
    }

    /**
     * Must be injected before getMerits or getMeritsCount runs, or the lateinit read throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Holds every request started here, so one dispose call cancels them all.
     */
    private val subscription = CompositeDisposable()

    fun getMerits(studentId: Long?, page: Int) {
        // Token of the logged-in parent/student, otherwise of the teacher
        val accessToken = "Bearer ${
            if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals(
                    "USER_TYPE_PARENT_STUDENT"
                )
            ) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token
        }"
        view.showProgressbar()
        // The page number is passed through unchanged; the view learns the last page from meta in
        // the reply.
        subscription.add(apiServicesInterface.getMerits(
            "Student",
            studentId,
            "+1",
            page,
            accessToken, Util.getLocale(), "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                // This runs on success and on error alike, so the progress bar is hidden whichever
                // handler runs.
                view.hideProgressbar()
            }
            .subscribe({ onSuccess(it) }) { view.pageFailed(); onError(it) })
    }

    private fun onSuccess(response: Response<MeritsResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val responseCode = response.code()
        // A 2xx response with a null body or null data shows nothing. Other codes show the error
        // body in a dialog. Either way the page can be asked again.
        when (responseCode) {
            in 200..299 -> {
                if (response.body()?.data != null) {
                    // The last page falls back to 1 when meta or last_page is null. For example,
                    // meta.last_page = 4 gives showResult(data, 4), and no meta gives
                    // showResult(data, 1).
                    view.showResult(response.body()?.data!!, response.body()?.meta?.last_page ?: 1)
                } else view.pageFailed()
            }
            else -> {
                Dialogs.showErrorDialog(view.context, response.errorBody())
                view.pageFailed()
            }
        }
    }

    fun getMeritsCount(studentId: Long?) {
        // Token of the logged-in parent/student, otherwise of the teacher
        val accessToken = "Bearer ${
            if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals(
                    "USER_TYPE_PARENT_STUDENT"
                )
            ) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token
        }"
        view.showProgressbar()
        // studentId must not be null here, since the !! throws a NullPointerException before any
        // request is sent.
        subscription.add(apiServicesInterface.getMeritsCount(
            studentId!!,
            accessToken, Util.getLocale(), "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
            .subscribe({ onMeritsSuccess(it) }) { onError(it) })
    }

    private fun onMeritsSuccess(response: Response<MeritsCountResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val responseCode = response.code()
        when (responseCode) {
            in 200..299 -> {
                // A 2xx reply with no body leaves the view unchanged and shows no dialog.
                if (response.body() != null) {
                    view.showMeritsCount(response.body()!!)
                }
            }
            else -> {
                Dialogs.showErrorDialog(view.context, response.errorBody())
            }
        }
    }

    /**
     * Both requests share this handler for network or parsing throwables, and ApiError decides
     * what the user sees.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        ApiError.onError(t, view.context)
    }
}
