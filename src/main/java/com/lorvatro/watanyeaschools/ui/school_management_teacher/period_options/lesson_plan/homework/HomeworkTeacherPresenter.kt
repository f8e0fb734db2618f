/*
 * Loads a teacher's classes, the subjects of a chosen class, and pages of homework filtered by
 * subject, class, group, date and keyword, and deletes one homework item. Each request method
 * reads the stored teacher data, shows the progress bar, runs the call on the io scheduler and
 * delivers the result on the main thread. Every Disposable goes into one CompositeDisposable.
 * Success handlers pass 2xx bodies to the view and show an error dialog for other codes, while
 * thrown errors go to the shared onError. deleteHomeWork keeps the list position in
 * homeworkPosition for onDeleteSuccess to read back, so a second delete started before the first
 * returns replaces it.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

class HomeworkTeacherPresenter (view: HomeWorkTeacherView) :
    BasePresenter<HomeWorkTeacherView>(view) {

    /**
     * Holds every request, so onViewDestroyed disposes the class, subject, homework and delete
     * requests alike.
     */
    private val subscription = CompositeDisposable()
    /**
     * Stays null until deleteHomeWork runs, and onDeleteSuccess reads it with !!.
     */
    var homeworkPosition: Int? = null

    /**
     * Must be injected before any request method runs, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        // Disposing cancels pending requests so no callback reaches the destroyed view, and a
        // CompositeDisposable that is already disposed also disposes anything added to it later.
        subscription.dispose()
    }

    fun getTeacherClasses(){
        // If no teacher data is stored, the template still builds a string, giving "Bearer null".
        val token = "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"
      val teacherId =  SharedPreferenceHelper.getTeacherData()?.teacher?.id
        view.showProgressbar()
        subscription.add(apiServicesInterface.getTeacherClasses(
            teacherId,0,token,Util.getLocale(),"application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                // doOnTerminate hides the bar on both success and error, so together with the
                // handlers' own hideProgressbar calls the bar is hidden twice.
                view.hideProgressbar()
            }
            .subscribe(
                this::onClassesSuccess,this::onError))
    }

    private fun onClassesSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()

        Log.e("Response:: ",response.toString())

        // A 2xx code with a null body or null data, such as an empty 204, reaches neither the view
        // nor a dialog.
        when (response.code()) {
            in 200..299 -> {

                if (response.body()?.data != null){
                    view.showClasses(response.body()!!.data!!)
                }
            }
            // server error case
            else -> {
                // Class and subject failures use the key-value dialog, while the homework and
                // delete failures use showErrorDialog.
                Dialogs.showKeyValueErrorDialog(
                    view.context,
                    response.errorBody()
                )
            }
        }
    }

    fun getTeacherSubjects(classId: Long?){
        val token = "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"
      val teacherId =  SharedPreferenceHelper.getTeacherData()?.teacher?.id
        view.showProgressbar()
        subscription.add(apiServicesInterface.getSubjects(
            teacherId,classId,0,token,Util.getLocale(),"application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
            .subscribe(
                this::onSubjectsSuccess,this::onError))
    }

    private fun onSubjectsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()

        Log.e("Response:: ",response.toString())

        when (response.code()) {
            in 200..299 -> {

                if (response.body()?.data != null){
                    view.showSubjects(response.body()!!.data!!)
                }
            }
            // server error case
            else -> {
                Dialogs.showKeyValueErrorDialog(
                    view.context,
                    response.errorBody()
                )
            }
        }
    }

    /**
     * The keyword is passed by name, and the remaining arguments keep their order.
     */
    fun getTeacherHomework(
        subjectId: Long?,
        classId: Long?,
        groupId: Long?,
        date: String?,
        page: Int,
        keyword: String?
    ) {
        val token = "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"

        view.showProgressbar()
        subscription.add(apiServicesInterface.getTeacherHomework(
            subjectId, classId,groupId, date,page,token,Util.getLocale(),"application/json",keyword = keyword
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
            .subscribe(
                this::onSuccess,this::onError))
    }

    private fun onSuccess(response: Response<HomeworkTeacherResponse>) {
        view.hideProgressbar()

        // The body is turned into JSON only for the log line, and a null body logs as "null".
        val strResponse = Gson().toJson(response.body())

        Log.e("Response:: ",strResponse)

        when (response.code()) {
            in 200..299 -> {

                if (response.body()?.data != null){
                    // A missing meta or last_page counts as one page, so the view always gets a
                    // page count of at least 1.
                    val pages =response.body()?.meta?.last_page ?: 1
                    view.showHomework(response.body()!!.data!!,pages)
                }
            }
            // server error case
            else -> {
                Dialogs.showErrorDialog(
                    view.context,
                    response.errorBody()
                )
            }
        }
    }



    fun deleteHomeWork(homeworkId: Long?, position: Int?) {
        // The position is stored before the request starts because the success callback receives
        // only the status response and has no other way to know which row to remove.
        homeworkPosition = position
        val token = "Bearer ${SharedPreferenceHelper.getTeacherData()?.access_token}"

        view.showProgressbar()
        subscription.add(apiServicesInterface.deleteTeacherHomework(
            homeworkId,token,Util.getLocale(),"application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
            .subscribe(
                this::onDeleteSuccess,this::onError))
    }

    private fun onDeleteSuccess(response: Response<StatusMsgResponse>) {
        // The row is removed only for a 2xx code, and any other code leaves the list unchanged and
        // shows a dialog.
        view.hideProgressbar()

        Log.e("Response:: ",response.toString())

        when (response.code()) {
            in 200..299 -> {

                // The view removes the row by the stored list position, not by homeworkId.
                view.deleteHomeworkSuccess(homeworkPosition!!)

            }
            // server error case
            else -> {
                Dialogs.showErrorDialog(
                    view.context,
                    response.errorBody()
                )
            }
        }
    }

    /**
     * Handles thrown failures for all four requests, so the view reaction does not depend on which
     * request failed.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Throwable: ",t.message.toString())

        // The network check comes first, so a throwable that Util treats as a network failure
        // never reaches the HttpException branch.
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
            Log.e("Error type:","network failure")
        }
        else if (t is HttpException) {
            // An HTTP 400 is shown as an empty result, and every other HTTP code shows the generic
            // error.
            if (t.code() == 400)
                view.showNoResult()
            else
                view.showError()

            Log.e("Error type:","HttpException failure")

        } else {
            view.showError()
            Log.e("Error type:","HttpException failure")

        }
    }
}
