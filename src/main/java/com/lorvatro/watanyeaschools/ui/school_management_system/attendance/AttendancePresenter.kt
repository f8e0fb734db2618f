/*
 * Loads a student's absence count, working days, subjects and paged attendance records from the
 * API and hands each result to AttendanceView. Each public fetch picks an access token by the
 * saved login type, shows the progress bar, runs the Retrofit call on an IO thread and delivers
 * the reply on the main thread to its own handler. Most handlers check the HTTP status, show an
 * error dialog for replies outside 2xx and pass the body to the view, while thrown failures go to
 * onError. All requests share one CompositeDisposable, and only the attendance fetch cancels the
 * one before it.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.DaysResponse
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Response

class AttendancePresenter(view: AttendanceView) : BasePresenter<AttendanceView>(view) {

    /**
     * Must be injected before any fetch is called, or reading this lateinit property throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Holds every request, so onViewDestroyed disposes all that are still running.
     */
    private val subscription = CompositeDisposable()

    /**
     * The attendance request in flight. A newer one (another day, a filter or the next page)
     * disposes it, so its reply cannot land in the new list.
     */
    private var attendanceRequest: Disposable? = null


    /**
     * Stops pending replies from reaching a destroyed view. A disposed CompositeDisposable also
     * disposes anything added to it later, so fetches made after this never deliver.
     */
    override fun onViewDestroyed() {
        subscription.dispose()
    }

    override fun onViewCreated() {
    }

    fun getAbsenceCount(studentId: Long) {
        // The comparison is case-sensitive: only an exact "USER_TYPE_PARENT_STUDENT" uses the user
        // data token, and any other saved value uses the teacher data token.
        var accessToken = (if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", false)) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token)
        accessToken = "Bearer " + accessToken
        view.showProgressbar()
        // subscribeOn moves the network call to the IO pool wherever it sits in the chain, and
        // observeOn sends the results to the main thread. doOnTerminate hides the progress bar
        // after either success or error.
        val single = apiServicesInterface.getAbsenceCount(studentId, accessToken, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        subscription.add(single.subscribe(this::onAbsenceCountSuccess, this::onError))

    }

    private fun onAbsenceCountSuccess(response: Response<AbsenceCountResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code: Int = response.code()
        // The API returns a Retrofit Response, so non-2xx replies arrive here and not in onError.
        // For example, 404 shows the dialog, while 200 or 204 goes to the else branch.
        if (200 > code || 299 < code) {
            //show error
            Dialogs.showErrorDialog(view.context, response.errorBody())
        } else {
            // A 2xx reply with no data updates nothing, and the progress bar stays hidden.
            if (response.body()?.data != null)
                view.absenceCountSuccess(response.body()?.data!!)
        }
    }

    fun getDays(studentId: Long) {
        var accessToken = (if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", false)) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token)
        accessToken = "Bearer " + accessToken
        view.showProgressbar()
        val single = apiServicesInterface.getDays(studentId, accessToken, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        subscription.add(single.subscribe(this::onDaysSuccess, this::onError))

    }

    private fun onDaysSuccess(response: Response<DaysResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code: Int = response.code()
        if (200 > code || 299 < code) {
            //show error
            Dialogs.showErrorDialog(view.context, response.errorBody())
        } else {
            if (response.body()?.data?.isNotEmpty() == true)
                // Only the first entry's working_days_names is shown, and any other entries are
                // ignored.
                view.showDays(response.body()?.data!![0].working_days_names)
        }
    }

    fun getSubjects(studentId: Long) {
        var accessToken = (if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", false)) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token)
        accessToken = "Bearer " + accessToken
        view.showProgressbar()
        val single = apiServicesInterface.getSubjects(studentId, accessToken, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        subscription.add(single.subscribe(this::onSuccess, this::onError))

    }

    private fun onSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code: Int = response.code()
        if (200 > code || 299 < code) {
            //show error
            Dialogs.showErrorDialog(view.context, response.errorBody())
        } else {
            // An empty subject list never reaches showSubjects, so the view keeps whatever it
            // showed before.
            if (response.body()?.data?.isNotEmpty() == true)
                view.showSubjects(response.body()?.data!!)
        }
    }

    fun getAttendance(studentId: Long, subject: Long?, date: String?, page: Int) {
        var accessToken = (if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", false)) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token)
        accessToken = "Bearer " + accessToken
        view.showProgressbar()
        val single = apiServicesInterface.getAttendance(studentId, date, subject, page, accessToken, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        // remove also disposes the older request. If a user changes the date and then asks for
        // page 2 quickly, the first reply is dropped and cannot mix into the new list.
        attendanceRequest?.let { subscription.remove(it) }
        // pageFailed runs before the shared error handling, so the view can undo its paging state.
        attendanceRequest = single.subscribe(this::onAttendanceSuccess) { view.pageFailed(); onError(it) }
        subscription.add(attendanceRequest!!)

    }

    private fun onAttendanceSuccess(response: Response<AttendanceResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // Unlike the other handlers, this one checks no status code. A reply counts as good only
        // if its body has data, so an error reply with no body ends in the else branch.
        if (response.body()?.data != null) {
            // A missing meta or last_page counts as 1, so the view treats the result as a single
            // page.
            view.showResult(response.body()!!, response.body()?.meta?.last_page ?: 1)
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
            view.pageFailed()
        }
    }

    /**
     * Receives exceptions thrown by the calls themselves, such as connection or parsing failures,
     * not HTTP error statuses.
     */
    private fun onError(e: Throwable) {
        view.hideProgressbar()

        ApiError.onError(e, view.context)

    }
}
