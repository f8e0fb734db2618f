/*
 * Loads the lists a teacher inbox screen picks parents from: year levels, then the classes or
 * groups of a year level, then the parents of one class or group, plus a paged list of earlier
 * chats. Each fetch follows the same path: show the progress bar, call the API on the io
 * scheduler, deliver the Retrofit response on the main thread and pass it to a private success
 * handler or to onError. A success handler forwards data to the view only for a 2xx code and,
 * except for earlier chats, only when the list is non-empty. Every subscription is held in one
 * CompositeDisposable, which is emptied when the view is destroyed.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Response

/**
 * The view must stay attached while requests run, because every callback uses it to toggle
 * progress, show data or find a context for dialogs.
 */
class ParentsListPresenter(view: ParentsListView) : BasePresenter<ParentsListView>(view) {

    /**
     * Must be injected before any fetch method runs, or reading the lateinit property throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Every request is added here, so all of them are disposed when the view is destroyed.
     */
    private val subscription = CompositeDisposable()

    /**
     * The previous chats request in flight. A newer one disposes it, so its reply cannot land in
     * the new list.
     */
    private var oldParentsRequest: Disposable? = null
    var provider: String? = null

    override fun onViewCreated() {
    }

    /**
     * call on view destroyed
     */
    override fun onViewDestroyed() {
        // After this, a CompositeDisposable disposes anything added to it at once, so a fetch
        // started later never delivers to the view.
        subscription.dispose()
    }

    fun getYearsLevel() {
        val data = SharedPreferenceHelper.getTeacherData()

        // Without saved teacher data the id is null and is still sent to the API.
        val id = data?.teacher?.id
        view.showProgressbar()
        val yearsLevelObservable = apiServicesInterface.yearsLevelTeacher(
            null,
            id,
            Util.locale,
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { this.view.hideProgressbar() }

        subscription.add(yearsLevelObservable.subscribe(
            { this.onYearsLevelSuccess(it) },
            { this.onError(it) }))
    }

    /**
     * As for the other lists, a non-2xx response shows its error body in a dialog.
     */
    private fun onYearsLevelSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // A 204 takes the first branch and a 304 the dialog branch.
        if (200 <= response.code() && 299 >= response.code()) {
            // An empty or missing list shows nothing and opens no dialog, so the screen keeps
            // whatever it had.
            if (response.body()?.data != null && response.body()?.data?.isNotEmpty()!!)
                view.yearsLevelSuccess(response.body()?.data!!)
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    fun getTeacherClasses(yearLevel: Long) {
        val data = SharedPreferenceHelper.getTeacherData()
        // Kotlin string concatenation turns a null token into the text "Bearer null", so the
        // header is always sent.
        val access_token = "Bearer " + data?.access_token
        val id = data?.teacher?.id
        view.showProgressbar()
        // Always asks for page 0, so only the first page of classes reaches the view.
        val classesObservable = apiServicesInterface.getTeacherYearLevelClasses(
            teacherId = id,
            yearLevel = yearLevel,
            page = 0,
            accessToken = access_token,
            lang = Util.locale,
            accept = "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { this.view.hideProgressbar() }

        subscription.add(classesObservable.subscribe(
            { this.onClassesSuccess(it) },
            { this.onError(it) }))
    }

    private fun onClassesSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (200 <= response.code() && 299 >= response.code()) {
            if (response.body()?.data != null && response.body()?.data?.isNotEmpty()!!)
                // The elvis fallback cannot be reached because the line above already proved the
                // list non-null.
                view.classesSuccess(response.body()?.data ?: listOf())
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    fun getTeacherGroups(yearLevelId: Long) {
        val data = SharedPreferenceHelper.getTeacherData()
        val access_token = "Bearer " + data?.access_token
        val id = data?.teacher?.id
        view.showProgressbar()
        // Shares the 2xx and non-empty rules of the classes call, but with no subject filter and
        // the year level as its only scope.
        val groupsObservable = apiServicesInterface.getTeacherGroups(
            teacherId = id,
            subjectId = null,
            yearLevelrId = yearLevelId,
            page = 0,
            accessToken = access_token,
            lang = Util.locale,
            accept = "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { this.view.hideProgressbar() }

        subscription.add(groupsObservable.subscribe(
            { this.onGroupsSuccess(it) },
            { this.onError(it) }))
    }

    private fun onGroupsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (200 <= response.code() && 299 >= response.code()) {
            if (response.body()?.data != null && response.body()?.data?.isNotEmpty()!!)
                view.groupsSuccess(response.body()?.data!!)
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    fun getGroupParentsList(groupId: Long) {
        // The token belongs to whoever is logged in: user data for the parent or student type,
        // teacher data for any other saved value.
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                .equals(
                    "USER_TYPE_PARENT_STUDENT"
                )
            ) {
            SharedPreferenceHelper.getUserData()?.access_token
        } else {
            SharedPreferenceHelper.getTeacherData()?.access_token
        }

        val access_token = "Bearer " + token

        view.showProgressbar()
        val newObservable = apiServicesInterface.getGroupParents(
            id = groupId,
            page = 0,
            accessToken = access_token,
            lang = Util.locale,
            accept = "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { this.view.hideProgressbar() }

        // Group and class parents end in the same handler, so the view cannot tell which of the
        // two calls produced a list.
        subscription.add(newObservable.subscribe(
            { this.onNewParentSuccess(it) },
            { this.onError(it) }))
    }

    fun getClassParentsList(classId: Long) {
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                .equals(
                    "USER_TYPE_PARENT_STUDENT"
                )
            ) {
            SharedPreferenceHelper.getUserData()?.access_token
        } else {
            SharedPreferenceHelper.getTeacherData()?.access_token
        }

        val access_token = "Bearer " + token

        view.showProgressbar()
        val newObservable = apiServicesInterface.getClassParents(
            id = classId,
            page = 0,
            accessToken = access_token,
            lang = Util.locale,
            accept = "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { this.view.hideProgressbar() }

        // These requests are not tracked like the earlier-chats one, so a quick switch between
        // classes can let an older reply reach the view after a newer one.
        subscription.add(newObservable.subscribe(
            { this.onNewParentSuccess(it) },
            { this.onError(it) }))
    }

    private fun onNewParentSuccess(response: Response<ParentsListResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (200 <= response.code() && 299 >= response.code()) {
            // The parents arrive under students, not data, in this response type.
            if (response.body()?.students != null && response.body()?.students?.isNotEmpty()!!)
                view.newParentsSuccess(response.body()?.students!!)
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    /**
     * The page number is passed to the API unchanged, so the caller tracks which page comes next.
     */
    fun getOldParentsList(page: Int) {
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                .equals(
                    "USER_TYPE_PARENT_STUDENT"
                )
            ) {
            SharedPreferenceHelper.getUserData()?.access_token
        } else {
            SharedPreferenceHelper.getTeacherData()?.access_token
        }

        val access_token = "Bearer " + token

        view.showProgressbar()
        val oldParentsObservable = apiServicesInterface.getOldParents(
            page = page,
            accessToken = access_token,
            lang = Util.locale,
            accept = "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { this.view.hideProgressbar() }

        // In RxJava, remove both drops the previous request from the composite and disposes it, so
        // its reply is never delivered.
        oldParentsRequest?.let { subscription.remove(it) }
        oldParentsRequest = oldParentsObservable.subscribe(
            { this.onOldParentSuccess(it) },
            { this.onError(it) })
        // Adding the new request as well means destroying the view still cancels it.
        subscription.add(oldParentsRequest!!)
    }

    private fun onOldParentSuccess(response: Response<OldParentsListResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        if (200 <= response.code() && 299 >= response.code()) {
            // Unlike the other handlers, an empty list still reaches the view, together with
            // last_page, which may be null, so the view can stop paging.
            if (response.body()?.data != null)
                view.oldParentsSuccess(response.body()?.data!!, response.body()?.meta?.last_page)
        } else {
            Dialogs.showErrorDialog(view.context, response.errorBody())
        }
    }

    /**
     * Handle error and show network failure or error screen
     */
    private fun onError(t: Throwable) {
        this.view.hideProgressbar()
        Log.e("Throwable: ", t.message.toString() + "")
        // Connection-type throwables get the network-failure screen; any other exception, such as
        // a parsing failure, gets the general error screen.
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
            Log.e("Error type:", "network failure")
        } else {
            view.showError()
            Log.e("Error type:", "error failure")
        }
    }
}
