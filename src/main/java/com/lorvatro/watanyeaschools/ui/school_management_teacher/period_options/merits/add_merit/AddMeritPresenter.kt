/*
 * Loads colored groups, students and merit reasons for a teacher, and sends new or edited merits,
 * passing results to an AddMeritView. Each request builds a bearer header from the stored teacher
 * token and shows the progress bar. It then runs the call on an IO thread, delivers the result on
 * the main thread, and adds the subscription to one shared CompositeDisposable. Success handlers
 * check the HTTP status: a 2xx status with non-null data goes to the view, and any other status
 * opens an error dialog. Thrown failures all go to onError, which picks a network, no-result or
 * generic error view.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit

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

class AddMeritPresenter(view: AddMeritView) : BasePresenter<AddMeritView>(view){

    /**
     * Lateinit, so calling any request method before injection fills this throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Every request's handle, so onViewDestroyed disposes all calls still in flight.
     */
    private val subscriptions = CompositeDisposable()

    override fun onViewDestroyed(){
        // Once disposed, the CompositeDisposable also disposes anything added later at once, so a
        // request started after this is cancelled immediately.
        subscriptions.dispose()
    }

    override fun onViewCreated() {
    }

    fun getColoredGroups(classId: Long?) {
        // Built on every call, so the header uses whatever token is stored at that moment.
        val authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token
        /* observable */
        view.showProgressbar()
        // subscribeOn moves the network call off the UI thread, and observeOn lets the handlers
        // touch views. doOnTerminate hides the progress bar on both success and error, and the
        // handlers hide it again, so hideProgressbar must tolerate repeated calls.
        val observable = apiServicesInterface.getColoredGroups(classId ,0, authorization , Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }

        // The error consumer routes thrown failures to onError, so RxJava never sees an unhandled
        // error.
        subscriptions.add(observable.subscribe(
                { response -> onGroupsSuccess(response) },
                { t -> onError(t) }
        ))
    }

    /**
     * Retrofit hands back a Response for any HTTP status, so non-2xx codes arrive here rather than
     * in onError. For example, 200 with null data shows nothing, while 422 opens a dialog built
     * from errorBody.
     */
    private fun onGroupsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        // On a non-2xx status the body is null, so this logs the text null.
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> if(response.body()?.data != null){
                view.showColoredGroups(response.body()?.data)
            }
            else -> {
                Dialogs.showErrorDialog(view.context, response.errorBody())
            }
        }
    }

    /**
     * Only classId and groupId come from the caller; the other query arguments are fixed here.
     */
    fun getStudents(classId: Long?, groupId: Long?) {
        val authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token
        /* observable */
        view.showProgressbar()
        val observable = apiServicesInterface.getStudents(classId , null, groupId, emptyList(), 0, authorization , Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }

        subscriptions.add(observable.subscribe(
                { response -> onStudentsSuccess(response) },
                { t -> onError(t) }
        ))
    }

    /**
     * Same status handling as onGroupsSuccess, but the list goes to showStudents.
     */
    private fun onStudentsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> if(response.body()?.data != null){
                view.showStudents(response.body()?.data)
            }
            else -> {
                Dialogs.showErrorDialog(view.context, response.errorBody())
            }
        }
    }

    /**
     * type is forwarded unchanged as the first argument of the reasons request.
     */
    fun getMeritsReasons(type:Int) {
        val authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token
        /* observable */
        view.showProgressbar()
        val observable = apiServicesInterface.getTeacherMeritsReasons(type ,0, authorization , Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }

        subscriptions.add(observable.subscribe(
                { response -> onSuccess(response) },
                { t -> onError(t) }
        ))
    }

    /**
     * Handles only the merit-reasons response; a 2xx status with null data leaves the view
     * unchanged.
     */
    private fun onSuccess(response: Response<MeritsReasonsResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> if(response.body()?.data != null){
                // The non-null assertion relies on the check just above reading the same body.
                view.showMeritsReasons(response.body()?.data!!)
            }
            else -> {
                Dialogs.showErrorDialog(view.context, response.errorBody())
            }
        }
    }

    /**
     * Sends one merit for a list of references; a null refIds is sent as an empty list.
     */
    fun addMerit(
        classId:Long?,
        groupId:Long?,
        ref:String,
        refIds:List<Long>?,
        merit:String,
        reason:Long,
        date: String
    ) {
        /* show baseProgress bar */
        view.showProgressbar()

        val authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token
        /* observable */
        val observable = apiServicesInterface.addTeacherMerit(
            classId , groupId,  ref, refIds.orEmpty(), merit , reason , date, authorization, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }

        subscriptions.add(observable.subscribe(
            { response -> onAddSuccess(response) },
            { t -> onError(t) }
        ))
    }

    /**
     * Edits an existing merit by id, taking a single ref_id instead of a list and passing PUT as
     * an explicit argument. It shares onAddSuccess, so a saved edit also ends in addMeritSuccess.
     */
    fun editMerit(
        meritId:Long,
        classId:Long?,
        groupId:Long?,
        ref:String,
        ref_id:Long?,
        merit:String ,
        reason:Long,
        date: String
    ) {
        /* show baseProgress bar */
        view.showProgressbar()

        val authorization = "Bearer " + SharedPreferenceHelper.teacherData?.access_token
        /* observable */
        val observable = apiServicesInterface.editTeacherMerit(
            meritId , classId , groupId,  ref, ref_id, merit , reason , date, "PUT", authorization, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }

        subscriptions.add(observable.subscribe(
            { response -> onAddSuccess(response) },
            { t -> onError(t) }
        ))
    }

    /**
     * Any 2xx status counts as saved without looking at the body. Other statuses use the key-value
     * error dialog, unlike the list handlers.
     */
    private fun onAddSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        when (response.code()) {
            in 200..299 -> {
                view.addMeritSuccess()
            }
            else -> {
                Dialogs.showKeyValueErrorDialog(view.context, response.errorBody())
            }
        }
    }


    /**
     * The network check runs first, so a network throwable never reaches the HttpException branch.
     * A 400 status shows no result, for example, while a 500 status or any other throwable shows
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
