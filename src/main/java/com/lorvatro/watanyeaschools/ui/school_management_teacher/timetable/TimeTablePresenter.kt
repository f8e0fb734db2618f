/*
 * Loads the signed-in teacher's timetable and, when asked, the teacher's groups for one subject
 * and year level, then passes each result to TimeTableView. Both requests build a Bearer header
 * from the stored teacher token, run on the IO scheduler, deliver on the main thread and hide the
 * progress bar when they end. The timetable's untyped data is reshaped into a map of day key to
 * period key to period list. Groups are passed along with periodPosition, which getTeacherGroups
 * stores before it sends the request. Both requests send failures to onError, and
 * apiServicesInterface must be injected before either call.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Response

class TimeTablePresenter(view: TimeTableView) : BasePresenter<TimeTableView>(view) {

    /**
     * If this is read before injection, lateinit access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * The timetable request and the latest groups request; onViewDestroyed disposes both.
     */
    private var subscription: Disposable? = null
    private var groupsSubscription: Disposable? = null
    /**
     * Holds the position of the period whose groups were last requested, and onGroupsSuccess reads
     * it with !!.
     */
    public var periodPosition: Int? = null

    override fun onViewCreated() {

    }

    /**
     * Disposing here stops late responses from calling into a view that is gone.
     */
    override fun onViewDestroyed() {
        subscription?.dispose()
        groupsSubscription?.dispose()
    }

    fun getTimeTable() {
        val headerAuth = "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"

        view.showProgressbar()

        // subscribeOn moves the request to IO wherever it sits in the chain, while observeOn runs
        // doOnTerminate and the subscriber on the main thread.
        val observable = apiServicesInterface.getTeacherTimeTable(headerAuth,
                Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }



        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })
    }

    private fun onSuccess(response: Response<TimeTableResponse>) {
        view.hideProgressbar()

        val gson = Gson()
        Log.e("Response:: ", gson.toJson(response.body()))


        // Because the call returns a Response wrapper, non-2xx replies arrive here rather than in
        // onError, and their error body goes to a dialog.
        if (response.code() in 200..299) {
            // When data is null, the method shows nothing and raises no error.
            if (response.body()?.data != null) {

                // data is keyed by day, then by period, each holding a list of periods
                val dataMap = mutableMapOf<String, Map<String, List<TimeTableResponse.Period>>>()
                // Gson turns the untyped data back into JSON text so org.json can walk its keys.
                // Each day value must be an object and each period value an array, or the cast
                // throws. For example, {"A":{"1":[p]}} becomes A → {1 → [Period p]}.
                val dataObject = JSONObject(Gson().toJson(response.body()?.data))

                dataObject.keys().forEach {

                    val value = mutableMapOf<String, List<TimeTableResponse.Period>>()

                    (dataObject.get(it) as JSONObject).let { dayObject ->
                        dayObject.keys().forEach { periodKey ->

                            val periodsResponse = dayObject.get(periodKey) as JSONArray

                            // Gson reads the array text into Period objects, and toList copies
                            // them into a list for the map.
                            val periods = gson.fromJson<Array<TimeTableResponse.Period>>(periodsResponse.toString(), Array<TimeTableResponse.Period>::class.java)

                            value.put(periodKey, periods.toList())
                        }
                    }

                    dataMap.put(it, value)
                }


                view.showTimeTables(dataMap)


            }


        } else
            Dialogs.showErrorDialog(view.context, response.errorBody())
    }

    fun getTeacherGroups(
        subjectId: Long,
        yearLevelId: Long,
        periodPosition: Int
    ) {
        Log.e(
            "getTeacherGroups: ",
            "${SharedPreferenceHelper.getTeacherData()?.teacher}"
        )

        // The position is stored before the request goes out so the reply can be paired with it,
        // and each later call overwrites it.
        this.periodPosition = periodPosition
        val headerAuth =
            "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"

        // This is null when no teacher data is stored, and it is passed on unchanged.
        val teacherId = SharedPreferenceHelper.getTeacherData()?.teacher?.id

        view.showProgressbar()


        val observable: Observable<Response<IdNameResponse>> =
            apiServicesInterface.getTeacherGroups(
                teacherId, subjectId,
                yearLevelId, 0, headerAuth,
                Util.getLocale(), "application/json"
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }

        // A groups request still unanswered is dropped, so only the latest tapped period's groups
        // are shown, with its position.
        groupsSubscription?.dispose()
        // The subscription is replaced only after the old one is disposed, so periodPosition
        // always belongs to the live request.
        groupsSubscription =
            observable.subscribe({ onGroupsSuccess(it) }, { onError(it) })
    }

    private fun onGroupsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        if (response.code() in 200..299) {
            if (response.body()?.data != null) {
                // The !! on periodPosition relies on getTeacherGroups having set it before this
                // request started.
                view.showGroups(response.body()?.data!!,periodPosition!!)
            }
        } else
            Dialogs.showErrorDialog(view.context, response.errorBody())
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()

        Log.e("Throwable: ", "${t.message}")

        // Network failures are checked first. Among HTTP errors, a 400 means "no result" and any
        // other code shows the generic error.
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
