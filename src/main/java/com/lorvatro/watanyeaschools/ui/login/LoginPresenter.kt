/*
 * Runs the login screen's network flows: registering the device as an API client, then signing in
 * a parent or student, a teacher, or a social account, and saving the outcome in shared
 * preferences. getDeviceInfo gathers device facts and calls the client endpoint, and a successful
 * reply stores CLIENT_ID and CLIENT_SECRET. The password sign-ins read those two values back, so
 * client registration is expected to run before them. Each request runs on the io scheduler and is
 * delivered on the main thread, where its handler picks the account type, saves login keys and
 * user data, then notifies the view. Thrown errors go through onError. Non-2xx replies go to the
 * view's showError when the request came from the splash page, or to an error dialog otherwise.
 */
package com.lorvatro.watanyeaschools.ui.login

import android.os.Build
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.ClientResponse
import com.lorvatro.watanyeaschools.ui.common.models.SocialUserResponse
import com.lorvatro.watanyeaschools.ui.common.models.TeacherResponse
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone
import javax.inject.Inject
import retrofit2.Response

class LoginPresenter(view: LoginView):BasePresenter<LoginView>(view) {

    /**
     * Holds the request most recently started; each handle method overwrites it, and
     * onViewDestroyed disposes it so its callbacks stop reaching the view.
     */
    private var subscription: Disposable? = null
    /**
     * Screen name passed to the latest sign-in; "SPLASH" sends failed replies to showError instead
     * of a dialog, and a null page compares unequal, so a dialog is shown.
     */
    private var page: String? = null
    /**
     * Must be injected before any handle method runs, since reading an uninitialised lateinit
     * property throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * provider and userId are kept from handleSocialSignInService because the response callback
     * receives only the Response, yet onSocialSuccess stores both.
     */
    private var provider:String?=null
    private var userId:String?=null

    override fun onViewCreated() {}

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    /**
     * Collects device facts and starts client registration; SDK_INT is only logged and not sent.
     */
    fun getDeviceInfo() {
        val fierBaseToken = SharedPreferenceHelper.getSavedValue("FIRE_BASE_TOKEN")
        val deviceId = Settings.Secure.getString(getView().context.contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("deviceId: ", deviceId)
        val androidVersion = android.os.Build.VERSION.RELEASE
        val textAndroidSdk = android.os.Build.VERSION.SDK_INT
        val tz = TimeZone.getDefault()
        val timeZoneId = tz.id
        // deviceType is the model followed by the manufacturer, joined by one space.
        val deviceType = Build.MODEL + " " + Build.MANUFACTURER
        Log.e("AndroidVersion: ", "$deviceId , $deviceType , $textAndroidSdk , 1.3.1 , $timeZoneId , $fierBaseToken")
        // The OS type is fixed to "Android", and the app version sent is the literal "1.3.1", the
        // same string logged above.
        handleClientService(deviceId, deviceType, "Android", androidVersion, "1.3.1", timeZoneId, fierBaseToken)
    }

    private fun handleClientService(deviceId: String, deviceType: String, osType: String, osVersion: String, appVersion: String, timeZone: String, fcmToken: String) {
        getView().showProgressbar()
        // observeOn comes before doOnTerminate, so the progress bar is hidden on the main thread
        // whether the call completes or fails; subscribeOn moves the network call to the io
        // scheduler wherever it sits in the chain.
        val observable = apiServicesInterface.client(deviceId, deviceType, osType, osVersion, appVersion, timeZone, fcmToken, Util.locale,"application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                getView().hideProgressbar()
            }
        subscription = observable.subscribe({ result -> onClientSuccess(result) }, { t: Throwable -> onError(t) })
    }


    private fun onClientSuccess(response: Response<ClientResponse>) {
        Log.e("resp: ", response.toString())
        getView().hideProgressbar()
        Gson().toJson(response.body())
        Log.e("Login Response:: ", response.toString())
        // Both the HTTP code and the body's status must be 2xx. For example, HTTP 200 with body
        // status 422 fails, and a null body gives a null status, which the nullable in check
        // treats as false.
        if (response.code() in 200..299 && response.body()?.status in 200..299) {
            // A missing id or secret is stored as an empty string, and the sign-in methods later
            // send these values as clientId and clientSecret.
            SharedPreferenceHelper.saveValue("CLIENT_ID", response.body()?.data?.id ?: "")
            SharedPreferenceHelper.saveValue("CLIENT_SECRET", response.body()?.data?.secret ?: "")
            getView().clientDataSuccess()
        } else {
            getView().clientDataFailed()
        }
    }



    /**
     * screen is remembered in page so the result handler can choose between showError and an error
     * dialog on failure.
     */
    fun handleSignInService(email: String, password: String, screen: String) {
        page = screen
        getView().showProgressbar()

        val clientId=SharedPreferenceHelper.getSavedValue("CLIENT_ID")
        val clientSecret=SharedPreferenceHelper.getSavedValue("CLIENT_SECRET")
        val observable = apiServicesInterface.login(email, password,clientId,clientSecret, Util.locale,"application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                getView().hideProgressbar()
            }
        subscription = observable.subscribe({ result -> onSuccess(result) }, { t: Throwable -> onError(t) })
    }

    private fun onSuccess(response: Response<UserResponse>) {
        Log.e("resp: ", response.toString())
        getView().hideProgressbar()
        Gson().toJson(response.body())
        if (response.code() in 200..299 && response.body()?.status in 200..299) {
            // Type 1 is a parent and 2 a student; any other type, or a null user, falls to else,
            // where nothing is saved and the view is not told.
            when (response.body()?.data?.user?.type) {
                // parent account
                1 -> {
                    // A parent without students is refused with a message before USER_TYPE_LOGGED
                    // or USER_LOGGED is written.
                    if (response.body()?.data?.students.isNullOrEmpty()){
                        Dialogs.showMsgDialog(getView().context, getView().context.getString(R.string.account_no_permission))
                        return
                    }

                    SharedPreferenceHelper.saveValue("USER_TYPE_LOGGED", "USER_TYPE_PARENT_STUDENT")
                    SharedPreferenceHelper.saveValue("USER_LOGGED", "true")
                    if (response.body()?.data != null) {
                        // The stored name is replaced by the parent record's name, so it becomes
                        // null when parent is null.
                        response.body()?.data?.user?.name = response.body()?.data?.user?.parent?.name
                        SharedPreferenceHelper.saveUserData(response.body()?.data!!)
                        getView().loginSuccess()
                    }
                }
                // student account
                2 -> {
                    // As for a parent, a student account without its student record is refused
                    // before any login state is saved.
                    if (response.body()?.data?.students.isNullOrEmpty()){
                        Dialogs.showMsgDialog(getView().context, getView().context.getString(R.string.account_no_permission))
                        return
                    }
                    SharedPreferenceHelper.saveValue("USER_TYPE_LOGGED", "USER_TYPE_PARENT_STUDENT")
                    SharedPreferenceHelper.saveValue("USER_LOGGED", "true")
                    if (response.body()?.data != null) {
                        // The name is taken from the first student.
                        response.body()?.data?.user?.name = response.body()?.data?.students?.get(0)?.name
                        SharedPreferenceHelper.saveUserData(response.body()?.data!!)
                        getView().loginSuccess()
                    }
                }
                else -> {
                }
            }
        } else {
            Log.e("Error:: ", "${response.body()?.message} - ${response.body()?.errors}")
            if (page.equals("SPLASH")) {
                getView().showError()
            } else {
                // This branch also covers an HTTP 2xx reply whose body status is not 2xx; Retrofit
                // gives a null errorBody for a 2xx reply, so the dialog then receives null.
                Dialogs.showErrorDialog(getView().context, response.errorBody())
            }
        }

    }

    /**
     * Same flow as handleSignInService, but against the teacher login endpoint, with replies
     * handled by onTeacherSuccess.
     */
    fun handleTeacherSignInService(email: String, password: String, screen: String) {
        page = screen
        getView().showProgressbar()
        val clientId=SharedPreferenceHelper.getSavedValue("CLIENT_ID")
        val clientSecret=SharedPreferenceHelper.getSavedValue("CLIENT_SECRET")
        val observable = apiServicesInterface.loginTeacher(email, password,clientId, clientSecret, Util.locale,"application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                getView().hideProgressbar()
            }
        subscription = observable.subscribe({ result -> onTeacherSuccess(result) }, { t: Throwable -> onError(t) })
    }

    private fun onTeacherSuccess(response: Response<TeacherResponse>) {
        Log.e("resp: ", response.toString())
        getView().hideProgressbar()
        Log.e("RESponse:", response.body().toString() + " - " + response.errorBody() + " - " + response.message() + " - " + response.raw())
        // Only the HTTP code is checked here, not a status in the body; a 2xx reply with null data
        // saves nothing and calls no view method.
        if (response.code() in 200..299) {
            if (response.body()?.data != null) {
                SharedPreferenceHelper.saveValue("USER_TYPE_LOGGED", "USER_TYPE_TEACHER")
                SharedPreferenceHelper.saveValue("USER_LOGGED", "true")
                if (response.body()?.data != null) {
                    SharedPreferenceHelper.saveTeacherData(response.body()?.data!!)
                    getView().loginSuccess()
                }
            }
        } else if (page.equals("SPLASH")) {
            getView().showError()
        } else {
            Dialogs.showErrorDialog(getView().context, response.errorBody())
        }
    }

    /**
     * Shared by all four requests. It re-enables the login buttons, then sends throwables that
     * Util.isNetworkThrowable accepts to ApiError.onNetworkError and any other throwable to
     * showError.
     */
    private fun onError(t: Throwable) {
        getView().hideProgressbar()
        getView().enableLoginButtons()
        Log.e("Throwable: ", t.message.toString())
        if (Util.isNetworkThrowable(t))
            ApiError.onNetworkError(getView().context)
        else
            getView().showError()
    }


    /**
     * This request does not show the progress bar, and its doOnTerminate also re-enables the login
     * buttons.
     */
    fun handleSocialSignInService(provider: String, userId: String, screen: String) {

        this.provider=provider
        this.userId=userId
        page = screen
        // No client id, secret or content type is sent, so this path does not rely on client
        // registration.
        val observable = apiServicesInterface.socialLogin(provider, userId, Util.locale)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                getView().hideProgressbar()
                getView().enableLoginButtons()
            }
        subscription = observable.subscribe({ result -> onSocialSuccess(result) }, { t: Throwable -> onError(t) })
    }

    private fun onSocialSuccess(response: Response<SocialUserResponse>) {
        var data = response.body()?.data
        if (response.code() in 200..299 && response.body()?.status in 200..299 && data != null) {

            // A teacher record takes precedence over user.type: when present, the account is saved
            // as a teacher whatever type the user has.
            if(data.teacher != null)
            {
                SharedPreferenceHelper.saveValue("USER_TYPE_LOGGED", "USER_TYPE_TEACHER")
                SharedPreferenceHelper.saveValue("USER_LOGGED", "true")

                // Provider and provider user id are stored only on a successful social login, as
                // empty strings when unset.
                SharedPreferenceHelper.saveValue("LOGGED_PROVIDER", provider?:"")
                SharedPreferenceHelper.saveValue("LOGGED_PROVIDER_ID", userId?:"")
                // The social reply's fields are repacked into TeacherResponse.Data so
                // saveTeacherData receives the same shape as after a password teacher sign-in.
                SharedPreferenceHelper.saveTeacherData(TeacherResponse.Data(data.teacher, data.token_type, data.access_token, data.refresh_token))
                getView().socialLoginSuccess()
                return
            }

            when (data.user?.type) {
                // parent account
                1 -> {
                    if (data.students.isNullOrEmpty()){
                        Dialogs.showMsgDialog(getView().context, getView().context.getString(R.string.account_no_permission))
                        return
                    }

                    SharedPreferenceHelper.saveValue("USER_TYPE_LOGGED", "USER_TYPE_PARENT_STUDENT")
                    SharedPreferenceHelper.saveValue("USER_LOGGED", "true")

                    SharedPreferenceHelper.saveValue("LOGGED_PROVIDER", provider?:"")
                    SharedPreferenceHelper.saveValue("LOGGED_PROVIDER_ID", userId?:"")

                    // user is non-null here because its type was read as 1 to reach this branch.
                    data.user!!.name = data.user?.parent?.name
                    // User, students and tokens are repacked into UserResponse.Data, the shape
                    // saveUserData receives after password sign-in.
                    SharedPreferenceHelper.saveUserData(UserResponse.Data(data.user, data.students, data.token_type, data.access_token, data.refresh_token))
                    getView().socialLoginSuccess()
                }
                // student account
                2 -> {
                    if (data.students.isNullOrEmpty()){
                        Dialogs.showMsgDialog(getView().context, getView().context.getString(R.string.account_no_permission))
                        return
                    }
                    SharedPreferenceHelper.saveValue("USER_TYPE_LOGGED", "USER_TYPE_PARENT_STUDENT")
                    SharedPreferenceHelper.saveValue("USER_LOGGED", "true")

                    SharedPreferenceHelper.saveValue("LOGGED_PROVIDER", provider?:"")
                    SharedPreferenceHelper.saveValue("LOGGED_PROVIDER_ID", userId?:"")

                    // get(0) has an element because the check above returns on a null or empty
                    // list.
                    data.user!!.name = data.students?.get(0)?.name
                    SharedPreferenceHelper.saveUserData(UserResponse.Data(data.user, data.students, data.token_type, data.access_token, data.refresh_token))
                    getView().socialLoginSuccess()
                }
                else -> {
                    // An unrecognised type, or a null user, shows the view's error here, while
                    // password sign-in does nothing in that case.
                    getView().showError()
                }
            }
        } else {
            // A reply that is not 2xx, whose body status is not 2xx, or whose data is null lands
            // here.
            if (page.equals("SPLASH")) {
                getView().showError()
            } else {
                Dialogs.showErrorDialog(getView().context, response.errorBody())
            }
        }

    }


}
