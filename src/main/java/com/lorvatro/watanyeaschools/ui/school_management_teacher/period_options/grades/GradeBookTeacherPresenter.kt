/*
 * Drives the teacher grade book screen with three server calls: load the grades, add a grade and
 * edit a grade. Each call builds a bearer header from the stored teacher token and shows the
 * progress bar. Each request runs on the io scheduler, and its result is delivered on the main
 * thread. Responses with a status code are handled by a per-call success method, which branches on
 * 2xx versus other codes, while thrown errors go to the shared onError. addGrades stores the
 * target ids in fields, and onAddSuccess reads them back to tell the view where the new grade
 * belongs.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import android.util.Log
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
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

class GradeBookTeacherPresenter(view: GradesTeacherView) : BasePresenter<GradesTeacherView>(view) {
    /**
     * These ids hold only the values of the latest addGrades call, and onAddSuccess reads them
     * whenever any add response arrives.
     */
    var currentGradeBookId: Long?=null
    var currentStudentId: Long?=null
    var currentColumnId:Long?=null
    var planPosition:Int?=null
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Once onViewDestroyed disposes this container, RxJava also disposes any subscription added to
     * it afterwards, so requests made after that point never reach the view.
     */
    private val subscriptions = CompositeDisposable()
    override fun onViewDestroyed() {
        subscriptions.dispose()
    }

    override fun onViewCreated() {
    }

    fun getTeacherGrades(subjectId:Long,classId:Long?,groupId:Long?,date:String,period:Int,page:Int) {
        // Kotlin string concatenation turns a null token or null teacherData into the literal text
        // "Bearer null" rather than failing.
        var authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token
        getView().showProgressbar()
        val observable =
            apiServicesInterface.getTeacherGrades(subjectId,classId,groupId,authorization,Util.getLocale(),"application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    getView().hideProgressbar()
                }
        subscriptions.add(observable.subscribe(this::onSuccess,this::onError))


    }
    private fun onSuccess(response: Response<GradesTeacherResponse>){
        getView().hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // A 2xx response whose body or data is null reaches no view method, so the screen only
        // loses its progress bar; a 204 with an empty body is one example.
        when (response.code()) {
            in 200..299 -> if (response.body()?.data != null) getView().showGrades(response.body()?.data!!)
            else -> {
                // Non-2xx replies arrive here as Response values, not as thrown errors, so onError
                // does not see them.
                Dialogs.showErrorDialog(getView().getContext(), response.errorBody())
            }
        }
    }
    fun addGrades(student_id: Long,column_id:Long,marking_period_id: Long,grade_book_id:Long,grade:Float) {
        getView().showProgressbar()
        var authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token
        // remembered so the view can place the returned grade
        currentGradeBookId=grade_book_id
        currentStudentId=student_id
        currentColumnId=column_id
        val observable =
            apiServicesInterface.addTeacherGrades(student_id,column_id,marking_period_id,grade_book_id,grade,authorization,Util.getLocale(),"application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    getView().hideProgressbar()
                }
        subscriptions.add(observable.subscribe(this::onAddSuccess,this::onError))


    }
    private fun onAddSuccess(response: Response<AddGradeResponse>){
        getView().hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> if (response.body()?.grades != null) getView().addGradesSuccess(response.body()?.grades!!,currentStudentId,currentGradeBookId,currentColumnId)
            else -> {
                // Add and edit failures use the key-value dialog, while loading the grades uses
                // the plain error dialog.
                Dialogs.showKeyValueErrorDialog(getView().getContext(), response.errorBody())
            }
        }
    }

    fun editGrades(grade_book_student_id: Long,column_id:Long,gradeId: Long,grade:Float) {
        getView().showProgressbar()
        var authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token

        val observable =
            apiServicesInterface.editTeacherGrades(grade_book_student_id,column_id,gradeId,grade,authorization,Util.getLocale(),"application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    getView().hideProgressbar()
                }
        subscriptions.add(observable.subscribe(this::onEditSuccess,this::onError))


    }
    private fun onEditSuccess(response: Response<StatusMsgResponse>){
        getView().hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> getView().editGradesSuccess()
            else -> {
                Dialogs.showKeyValueErrorDialog(getView().getContext(), response.errorBody())
            }
        }
    }
    private fun onError(t: Throwable) {
        getView().hideProgressbar()
        Log.e("Throwable: ", t.message.toString())

        // The network check comes first, so a connectivity failure is reported as such even before
        // the HttpException branch; of the HTTP errors, only code 400 shows the no-result state.
        if (Util.isNetworkThrowable(t)) {
            getView().showNetworkFailure()
            Log.e("Error type:", "network failure")

        } else if (t is HttpException) {
            if (t.code() == 400) {
                getView().showNoResult()
            } else {
                getView().showError()
            }
            Log.e("Error type:", "HttpException failure")

        } else {
            getView().showError()
            Log.e("Error type:", "HttpException failure")
        }

    }
}
