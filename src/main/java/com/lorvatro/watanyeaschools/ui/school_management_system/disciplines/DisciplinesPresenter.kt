/*
 * Loads one page of a student's disciplines and hands the result to the view. It picks the bearer
 * token by the saved login type, shows progress, and runs the request on an IO thread with results
 * delivered on the main thread. onSuccess either shows the data or an error dialog, and onError
 * handles failed requests. The injected service must be set before getDisciplines runs.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.disciplines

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

class DisciplinesPresenter(view: DisciplinesView) : BasePresenter<DisciplinesView>(view) {
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Holds the latest request so onViewDestroyed can dispose it.
     */
    private var subscription: Disposable? = null
    override fun onViewCreated() {}
    override fun onViewDestroyed() {
        if (subscription != null) subscription!!.dispose()
    }

    fun getDisciplines(studentId: Long?, page: Int) {
        val token = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val stringBuilder = StringBuilder()
        stringBuilder.append("Bearer ")
        // A parent or student login uses the user token; any other value uses the teacher token.
        stringBuilder.append(
            if (token.equals(
                    "USER_TYPE_PARENT_STUDENT",
                    ignoreCase = false
                )
            ) SharedPreferenceHelper.getUserData()?.access_token else SharedPreferenceHelper.getTeacherData()?.access_token
        )
        val finalToken = stringBuilder.toString()
        view.showProgressbar()
        subscription = apiServicesInterface.getDisciplines(
            studentId!!,
            page,
            finalToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).doOnTerminate { view.hideProgressbar() }
            .subscribe({ result: retrofit2.Response<DisciplinesResponse> ->
                onSuccess(
                    result
                )
            }) { error: Throwable -> onError(error) }
    }

    private fun onSuccess(response: retrofit2.Response<DisciplinesResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val statusCode = response.code()
        // Retrofit delivers HTTP errors as responses here, so a 404 shows the error dialog rather
        // than reaching onError.
        if (statusCode < 200 || statusCode > 299) {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        } else {
            if (response.body()?.data != null)
                // With no meta, last_page defaults to 1; a null data list shows nothing.
                view.showResult(
                    response.body()!!.data!!,
                    response.body()?.meta?.last_page ?: 1
                )
        }
    }

    /**
     * Receives network and parsing failures.
     */
    private fun onError(error: Throwable) {
        view.hideProgressbar()
        ApiError.onError(error, view.context)
    }

}
