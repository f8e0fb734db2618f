/*
 * Loads and saves a teacher's attendance list for a subject, class or group, date and period
 * through the injected API service. Each request shows the progress bar, runs on the IO scheduler,
 * delivers its result on the main thread and hides the bar when it ends. Replies go to onSuccess
 * or onEditSuccess, while failures from both requests share onError, which picks the view's error
 * state. One CompositeDisposable holds every request, so destroying the view cancels those still
 * running.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance

import android.util.Log
import android.widget.Toast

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

import okhttp3.ResponseBody

import retrofit2.HttpException
import retrofit2.Response

import javax.inject.Inject

class AttendanceTeacherPresenter(view: AttendanceTeacherView) : BasePresenter<AttendanceTeacherView>(view) {
    /**
     * Lateinit: it must be injected before either request method runs, or reading it throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    private val subscriptions = CompositeDisposable()

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        // Disposing the composite cancels pending requests so no callback reaches a destroyed
        // view; anything added afterwards is disposed at once.
        subscriptions.dispose()
    }

    fun getTeacherAttendance(subjectId: Long, classId: Long?, groupId: Long?, date: String, period: Int, page: Int) {
        val accessToken =
            ("Bearer " +
                    when {
                        // Parent/student logins use the user token and all others the teacher
                        // token; if the chosen data or its token is null, the !! throws here
                        // before the progress bar shows.
                        SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED") == "USER_TYPE_PARENT_STUDENT" -> SharedPreferenceHelper.getUserData()?.access_token!!
                        else -> SharedPreferenceHelper.getTeacherData()?.access_token!!
                    })


        view.showProgressbar()
        // doOnTerminate hides the progress bar after either success or error.
        subscriptions.add(apiServicesInterface.getTeacherAttendance(subjectId, classId, groupId, date,
                period, page, accessToken, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe({ response -> onSuccess(response) }, { onError(it) }))
    }

    private fun onSuccess(response: Response<AttandanceTeacherResponse>) {
        view.hideProgressbar()
        val gson = Gson()
        Log.e("Response:: ", gson.toJson(response.body()))

        when (response.code()) {
            in 200..299 -> {
                val status = response.body()?.status

                // a status outside 2xx in the body is reported as an error
                if (status != null && status !in 200..299) {
                    // The body is turned back into JSON and wrapped as a ResponseBody so the
                    // dialog reads it the same way as an HTTP error body.
                    Dialogs.showErrorDialog(view.context, ResponseBody.create(null, gson.toJson(response.body())))
                    return
                }
                // A null or empty data list leaves the view untouched, so the screen keeps what it
                // showed before.
                if (!response.body()?.data.isNullOrEmpty()) {
                    view.showAttendance(response.body()?.data!!)
                }
            }
            else -> Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    fun editAttendance(subjectId: Long, classId: Long?, groupId: Long?, date: String, period: Int, data: List<AttandanceTeacherResponse.Data>) {
        view.showProgressbar()
        val accessToken =
            ("Bearer " +
                    SharedPreferenceHelper.getTeacherData()?.access_token)

        val attendList = ArrayList<AttendanceRequest.Data>()
        // Each student becomes a request entry with its id plus the attendance code's id and name;
        // a student without attendance sends null code fields.
        for (student in data) {
            val attendance = AttendanceRequest.Attendance(
                AttendanceRequest.AttendanceCode(student.attendance?.attendanceCode?.id, student.attendance?.attendanceCode?.name)
            )
            attendList.add(AttendanceRequest.Data(student.id, attendance))
        }
        var request = AttendanceRequest(subjectId, classId, groupId, date,
            period, 2, attendList.toList())

        Log.e("attendList: ", Gson().toJson(attendList))
        subscriptions.add(apiServicesInterface.editTeacherAttendance(request,
            accessToken, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe({ response -> onEditSuccess(response) }, { onError(it) }))

    }
    private fun onEditSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        // Non-2xx codes open the key-value error dialog on the error body, unlike the plain error
        // dialog used when loading.
        when (response.code()) {
            in 200..299 -> {

                    // Success is reported to the view first, and the server message is toasted
                    // only when it is not blank.
                    view.editAttendanceSuccess()
                    if (!response.body()?.message.isNullOrBlank()) {
                        Toast.makeText(view.context, response.body()?.message, Toast.LENGTH_SHORT).show()

                }
            }
            else -> Dialogs.showKeyValueErrorDialog(view.context, response.errorBody())
        }
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ", t.message.toString())
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
            Log.e("Error type:" , "network failure")
        } else {
            // HTTP 400 tells the view there is no result; any other HTTP code, like any other
            // non-network throwable, shows the general error.
            if (t is HttpException) {
                if (t.code() == 400)
                    view.showNoResult()
                else
                    view.showError()
                Log.e("Error type:" , "HttpException failure")

            } else {
                view.showError()
                Log.e("Error type:" , "HttpException failure")

            }
        }
    }
}
