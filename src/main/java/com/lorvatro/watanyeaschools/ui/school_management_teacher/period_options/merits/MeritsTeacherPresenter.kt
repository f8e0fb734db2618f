/*
 * Loads one page of the teacher's merits, filtered by class, group and keyword, and deletes single
 * merits, each as a Retrofit call on the io scheduler with results on the main thread. Requests
 * carry the stored teacher token as a Bearer header and the app locale. A delete remembers its row
 * position in meritPosition until the reply arrives, then reports that position to the view.
 * Non-2xx replies open an error dialog, and thrown errors become network failure, no result or
 * general error.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

class MeritsTeacherPresenter(view: MeritsTeacherView) : BasePresenter<MeritsTeacherView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Holds the latest request only; onViewDestroyed disposes it.
     */
    private var subscription: Disposable? = null
    /**
     * One slot, so it reflects the most recent deleteMerits call.
     */
    var meritPosition: Int? = null

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    /**
     * The merits API has no date filter, so date is not sent.
     */
    fun getTeacherMerits(classId: Long?, groupId: Long?, date: String, page: Int, keyword: String?) {
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        // Keyword is passed by name; page is sent as given.
        val observable = apiServicesInterface.getTeacherMerits(
            classId, groupId, page,
            token,
            Util.getLocale(),
            "application/json",
            keyword = keyword
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe(
            { this.onSuccess(it) },
            { this.onError(it) })
    }

    private fun onSuccess(response: Response<MeritsTeacherResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (response.code() in 200..299) {
            // A 2xx reply with null data updates nothing beyond hiding the progress bar.
            if (response.body()?.data != null) {
                // last_page defaults to 1 when meta or last_page is missing.
                view.showMerits(response.body()?.data!!, response.body()?.meta?.last_page ?: 1)
            }
        } else
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
    }

    fun deleteMerits(id: Long, position: Int) {
        meritPosition = position
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        val observable = apiServicesInterface.deleteTeacherMerits(id,
            token,
            Util.getLocale(),
            "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe(
            { this.onDeleteSuccess(it) },
            { this.onError(it) }
        )
    }

    /**
     * Void reply, so only the status code matters.
     */
    private fun onDeleteSuccess(response: Response<Void>) {
        view.hideProgressbar()
        if (response.code() in 200..299)
            view.deleteMeritSuccess(meritPosition!!)
        else
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
    }

    /**
     * Network errors go to the no-internet view and HTTP 400 to no result; every other error shows
     * the generic error.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ", t.message.toString())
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
