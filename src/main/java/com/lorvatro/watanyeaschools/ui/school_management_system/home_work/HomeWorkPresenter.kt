/*
 * Loads a student's subjects and paged homework lists, and uploads homework files, for a
 * HomeWorkView, sending a bearer token picked by the logged-in user type. Each call shows the
 * progress bar, runs the request on the IO scheduler and delivers the Retrofit Response on the
 * main thread. A handler passes the data to the view only for a 2xx code; other codes show an
 * error dialog, and thrown errors go to onError. uploadHomework saves the row position so the
 * upload result can name the row that changed.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.home_work

import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Every request is added to subscription, so onViewDestroyed disposes all that are still running.
 * A new homework list request disposes the one before it, so a page of another filter cannot land
 * in the new list.
 */
class HomeWorkPresenter(view:HomeWorkView):BasePresenter<HomeWorkView>(view) {
    private val subscription = CompositeDisposable()
    /**
     * Remembers the current list request so the next getHomeWork call can cancel it before
     * starting another.
     */
    private var homeworkRequest: Disposable? = null
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Written by uploadHomework and read by onUploadSuccess; only the latest position is kept, so
     * overlapping uploads both report the most recent one.
     */
    private var homeworkPosition: Int?= null
    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        // A disposed CompositeDisposable also disposes anything added later, so requests started
        // after this call never run.
        subscription.dispose()
    }

    fun getSubjects(studentId: Long){
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        // Parent/student logins take the token from user data and every other type from teacher
        // data; a missing saved user puts the text null after the prefix.
        val token =  "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT") {
            SharedPreferenceHelper.getUserData()?.access_token
        } else {
            SharedPreferenceHelper.getTeacherData()?.access_token
        }
        // The handler and doOnTerminate both hide the progress bar, so hideProgressbar runs more
        // than once per request.
        view.showProgressbar()
        subscription.add(apiServicesInterface.getSubjects(studentId,
            token,Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
            .subscribe(
                { response ->onSuccess(response)},
            )
            { error -> onError(error) })
    }
    private fun onSuccess(response: Response<IdNameResponse>){
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        val code = response.code()

        // Any code from 200 to 299 counts as success; a 204 with no body shows an empty subject
        // list.
        when (code) {
            in 200..299 -> {

                // An empty or missing subject list still leads to the homework request.
                view.showSubjects(response.body()?.data?: listOf())


            }

            else -> {
                // The view is told there is no result only after a non-2xx reply, not after a
                // thrown error.
                Dialogs.showErrorDialog(this.view.context, response.errorBody())
                view.showNoResult()
            }

        }

    }
    fun getHomeWork(studentId: Long,subject: Long?,date: String?,page:Int){
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val token =  "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT") {
            SharedPreferenceHelper.getUserData()?.access_token
        } else {
            SharedPreferenceHelper.getTeacherData()?.access_token
        }
        view.showProgressbar()
        // CompositeDisposable.remove also disposes the request, so its late callbacks never reach
        // the view.
        homeworkRequest?.let { subscription.remove(it) }
        homeworkRequest = apiServicesInterface.getHomeWorks(studentId,date,subject,page,
            token,Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
            .subscribe(
                { response ->onHomeworkSuccess(response)},
            )
            { error -> view.pageFailed(); onError(error) }
        // Added only after the field is set so onViewDestroyed can dispose it too.
        subscription.add(homeworkRequest!!)
    }
    /**
     * A 2xx reply without data counts as a failed page, the same as an error code.
     */
    private fun onHomeworkSuccess(response: Response<HomeWorkResponse>){
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        val code = response.code()

        when (code) {
            in 200..299 -> {

                if (response.body()?.data != null) {
                    // last_page falls back to 1, so a reply without meta makes the view treat this
                    // page as the last.
                    view.showResult(response.body()?.data?: listOf(),response.body()?.meta?.last_page?:1)
                } else view.pageFailed()


            }

            else -> {
                Dialogs.showErrorDialog(this.view.context, response.errorBody())
                view.pageFailed()
            }

        }

    }
    fun uploadHomework(homeworkId:Long,position: Int,file: File?,fileUri:Uri?){
        this.homeworkPosition = position
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val token =  "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT") {
            SharedPreferenceHelper.getUserData()?.access_token
        } else {
            SharedPreferenceHelper.getTeacherData()?.access_token
        }
        // With no file or no Uri nothing is sent and the view is not notified.
        if(file != null && fileUri != null ) {
            try {
                // Stops before the progress bar appears when the content resolver reports no MIME
                // type for the Uri, so no request is made.
                if (view.context.contentResolver.getType(fileUri).isNullOrEmpty())return
                val requestFile: RequestBody =
                    RequestBody.create(
                        MediaType.parse(view.context.contentResolver.getType(fileUri) ?:""),
                        file
                    )
                val fileName: String = file.name
                val body: MultipartBody.Part =
                    MultipartBody.Part.createFormData("attachments", Util.getSmallerFileName(fileName), requestFile)
                view.showProgressbar()
                subscription.add(apiServicesInterface.uploadHomeworkFile(homeworkId,body,
                    token,Util.getLocale(),"application/json")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe(
                        {
                                response:Response<Attachment> -> onUploadSuccess(response)
                        },{
                                error:Throwable-> onError(error)
                        }
                    ))
            }catch (e:Exception){
                // Failures while building the request are only logged; the view gets no error.
                Log.e("Error: ", e.message.toString())
            }
        }

    }
    private fun onUploadSuccess(response: Response<Attachment>){
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        val code = response.code()

        when (code) {
            in 200..299 -> {
                // The toast shows the server's message for every 2xx reply, even when the view is
                // not updated below.
                Toast.makeText(view.context,response.body()?.message,Toast.LENGTH_SHORT).show()
                // The view only learns of the upload when the returned attachment has a url.
                if (response.body()?.url != null  ) {
                    view.uploadHomeworkSuccess(response.body()?: Attachment(
                        null, null, null, null, null, null, null, null
                    ),homeworkPosition?:0)
                }


            }

            else -> {
                Dialogs.showErrorDialog(this.view.context, response.errorBody())
            }

        }

    }
    /**
     * Hides the progress bar and lets ApiError report the failure; list requests call pageFailed
     * before this.
     */
    private fun onError(t:Throwable){
        view.hideProgressbar()
        ApiError.onError(t, view.context)
    }
}
