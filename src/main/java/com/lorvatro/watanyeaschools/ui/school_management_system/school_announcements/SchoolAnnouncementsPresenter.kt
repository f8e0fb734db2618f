/*
 * Loads one page of announcements for a school and passes the result to the view. getSchoolAds
 * picks the bearer token by the saved user type and shows the progress bar. It runs the request on
 * the io scheduler and delivers results on the main thread. A 2xx body with data goes to
 * showResult with the last page number; every other outcome ends in pageFailed. The Disposable is
 * kept so onViewDestroyed can cancel the request.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Response

class SchoolAnnouncementsPresenter(view: SchoolAnnouncementsView) : BasePresenter<SchoolAnnouncementsView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Holds only the latest request; each getSchoolAds call replaces it.
     */
    private var subscription: Disposable? = null

    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    fun getSchoolAds(schoolId: Long, page: Int) {
        // The parent/student token is used only when the saved type matches exactly, case
        // included; every other saved type uses the teacher token.
        val token = "Bearer " + if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", false)) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        val call = apiServicesInterface.getSchoolAds(schoolId, page, token, Util.locale, "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        subscription = call.subscribe(
                { response -> onSuccess(response) },
                { error -> view.pageFailed(); onError(error) }
        )
    }

    private fun onSuccess(response: Response<SchoolAnnouncementsResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val httpCode = response.code()
        // For example, a 401 shows the error body in a dialog and marks the page failed.
        if (httpCode !in 200..299) {
            Dialogs.showErrorDialog(view.context,response.errorBody())
            view.pageFailed()
        } else {
            // Null data shows nothing; showNoResult is not called here, but the page can be asked
            // again.
            if (response.body()?.data != null) {
                // A missing last_page counts as 1, so the view sees a single page.
                view.showResult(response.body()?.data!!, response.body()?.meta?.last_page
                        ?: 1)
            } else view.pageFailed()
        }
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        ApiError.onError(t, view.context)
    }

}
