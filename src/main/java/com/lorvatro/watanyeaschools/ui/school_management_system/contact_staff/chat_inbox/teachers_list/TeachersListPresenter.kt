package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list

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

class TeachersListPresenter (
    view: TeachersListView
) : BasePresenter<TeachersListView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    private var subscription: Disposable? = null

    override fun onViewCreated() {
    }



    override fun onViewDestroyed() {
        subscription?.dispose()
    }
    var provider:String?=null
    fun getTeachersList(studentId: Long) {
        val usrToken: String
        if (
        SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals(
                "USER_TYPE_PARENT_STUDENT"
            )
        ) {
            usrToken = "Bearer " + SharedPreferenceHelper.getUserData()?.access_token
        }else{
            usrToken = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        }
        view.showProgressbar()
        subscription = apiServicesInterface.getTeachersList(
            studentId,
            usrToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe(this::onSuccess, this::onError)
    }

    private fun onSuccess(response: Response<TeachersListResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        val code = response.code()
        if (200 <= code && code <= 299) {
            response.body()?.data?.let {
                view.teachersListFetchSuccess(response.body()!!.data!!)
            }


        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }

    }


    private fun onError(t: Throwable) {
        view.hideProgressbar()
        ApiError.onError(t, view.getContext())
    }
}
