/*
 * Runs as a background job that, when a saved login flag is present, registers the device with the
 * server as a client and then repeats the last sign-in using values kept in shared preferences.
 * doWork starts the chain at getClient. Each reply handler decides the next request, so control
 * passes from the client call to login, loginTeacher or loginSocial, and finally into
 * SharedPreferenceHelper saves. Every step subscribes blockingly on the worker thread, so the
 * requests run one after another. Network errors go to onError, which only logs them, and a reply
 * outside the success range ends the chain without saving.
 */
package com.lorvatro.watanyeaschools.workers

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.injection.module.MainNetworkModule
import com.lorvatro.watanyeaschools.ui.common.models.ClientResponse
import com.lorvatro.watanyeaschools.ui.common.models.SocialUserResponse
import com.lorvatro.watanyeaschools.ui.common.models.TeacherResponse
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.utils.Util
import io.reactivex.Observable
import java.util.TimeZone
import kotlin.ranges.IntRange
import retrofit2.Response

/**
 * WorkManager builds this worker and passes it a context, which is kept here for reading the
 * device identifier.
 */
class TokenWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    companion object {
        const val TAG = "TokenWorker"

        // Unique name for this worker
        const val WORK_NAME = "com.lorvatro.watanyeaschools.workers.TokenWorker"
    }

    /**
     * Created once per worker instance in init, straight from MainNetworkModule, and every request
     * below goes through it.
     */
    private val apiServicesInterface: ApiServicesInterface

    init {
        val retrofitInterface = MainNetworkModule.provideRetrofitInterface()
        apiServicesInterface = MainNetworkModule.provideApiServicesInterface(retrofitInterface)
    }


    /**
     * Returns success once the chain has run; the outcome of the network calls never changes the
     * work result.
     */
    override fun doWork(): Result {
        Log.v(TAG, "***onRunWorker***")
        // A blank or absent USER_LOGGED value means no one is signed in, so nothing is requested
        // and the work still succeeds.
        if(!SharedPreferenceHelper.getSavedValue("USER_LOGGED").isNullOrBlank()) {
            getClient()
        }
        return Result.success()
    }

    private fun getClient() {
        Log.v(TAG, "***getClient***")

        val firebaseToken = SharedPreferenceHelper.getSavedValue("FIRE_BASE_TOKEN")
        // Together with model, OS release, default time zone id and locale, this identifier
        // describes the install to the client endpoint.
        val deviceID = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        val osVersion = Build.VERSION.RELEASE
        val timezone = TimeZone.getDefault()
        // The model comes first, then the manufacturer, joined by one space.
        val deviceName = Build.MODEL.plus(" ").plus(Build.MANUFACTURER)
        val appVersion = "1.3.1"

        val observable: Observable<Response<ClientResponse>> = apiServicesInterface.client(
            deviceID,
            deviceName,
            "Android",
            osVersion.toString(),
            appVersion,
            timezone.id,
            firebaseToken,
            Util.getLocale(),
            "application/json"
        )

        // Each step blocks this worker thread until its reply is handled, so the whole chain has
        // run when doWork returns.
        observable.blockingSubscribe(
                this::onClientSuccess,
                this::onError
            )
    }

    /**
     * Used for parent and student accounts. The client id and secret come from the client reply
     * that has just been handled, not from storage.
     */
    private fun login(
        email: String,
        password: String,
        clientId: String,
        clientSecret: String
    ) {
        Log.v(TAG, "***login***")

        val observable: Observable<Response<UserResponse>> = apiServicesInterface.login(
            email,
            password,
            clientId,
            clientSecret,
            Util.getLocale(),
            "application/json"
        )

        observable.blockingSubscribe(
                this::onLoginSuccess,
                this::onError
            )
    }

    /**
     * Sends the same arguments as login but to the teacher endpoint, and the reply is stored as
     * teacher data.
     */
    private fun loginTeacher(
        email: String,
        password: String,
        clientId: String,
        clientSecret: String
    ) {
        Log.v(TAG, "***loginTeacher***")

        val observable: Observable<Response<TeacherResponse>> = apiServicesInterface.loginTeacher(
            email,
            password,
            clientId,
            clientSecret,
            Util.getLocale(),
            "application/json"
        )

        observable.blockingSubscribe(
                this::onLoginTeacherSuccess,
                this::onError
            )
    }

    /**
     * Sends no password or client credentials, only the saved provider and its id.
     */
    private fun loginSocial(
        provider: String,
        providerId: String
    ) {
        Log.v(TAG, "***loginSocial***")

        val observable: Observable<Response<SocialUserResponse>> = apiServicesInterface.socialLogin(
            provider,
            providerId,
            Util.getLocale()
        )

        observable.blockingSubscribe(
                this::onLoginSocialSuccess,
                this::onError
            )
    }

    private fun onClientSuccess(response: Response<ClientResponse>) {
        Log.i(TAG, "onClientSuccess::" + response)

        // Both the HTTP code and the status inside the body must be 2xx. A null body gives a null
        // status, for which contains returns false, so the chain stops there.
        if (response.code() in 200..299 && IntRange(200, 299).contains(response.body()?.status)) {
            val lastType =
                SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
            val email =
                SharedPreferenceHelper.getSavedValue("LOGGED_CODE")
            val password =
                SharedPreferenceHelper.getSavedValue("LOGGED_PASSWORD")
            val provider =
                SharedPreferenceHelper.getSavedValue("LOGGED_PROVIDER")
            val providerId =
                SharedPreferenceHelper.getSavedValue("LOGGED_PROVIDER_ID")

            // A missing id or secret becomes an empty string. It is still saved, replacing any
            // earlier CLIENT_ID and CLIENT_SECRET, and it then rules out the password logins
            // below.
            val clientID = response.body()?.data?.id ?: ""
            val clientSecret = response.body()?.data?.secret ?: ""

            SharedPreferenceHelper.saveValue("CLIENT_ID", clientID)
            SharedPreferenceHelper.saveValue("CLIENT_SECRET", clientSecret)

            // Password login wins whenever all five values are present, and social login is tried
            // only when this check fails. For example, a saved teacher with email and password
            // goes to loginTeacher even if provider values are also stored. A lastType other than
            // the two listed matches no branch, so nothing more is sent and the social branch is
            // skipped too.
            if (clientID.isNotBlank() && clientSecret.isNotBlank() && lastType.isNotBlank() && email.isNotBlank() && password.isNotBlank()) {
                when (lastType) {
                    "USER_TYPE_PARENT_STUDENT" -> {
                        login(email, password, clientID, clientSecret)
                    }

                    "USER_TYPE_TEACHER" -> {
                        loginTeacher(email, password, clientID, clientSecret)
                    }
                }
            } else if (provider.isNotBlank() && providerId.isNotBlank()) {
                loginSocial(provider, providerId)
            }
        }
    }

    private fun onLoginSuccess(response: Response<UserResponse>) {
        Log.i(TAG, "onLoginSuccess::" + response)

        if (response.code() in 200..299 &&
            IntRange(200, 299).contains(response.body()?.status) &&
            response.body()?.data != null
        ) {
            // set name depend on user type (1 = parent, 2 = student)
            response.body()?.data?.user?.name =
                when (response.body()?.data?.user?.type) {
                    1 -> {
                        response.body()?.data?.user?.parent?.name
                    }

                    2 -> {
                        // Only the first student's name is used. The name is written into the
                        // parsed body so the object saved below carries it.
                        response.body()?.data?.students?.get(0)?.name
                    }

                    else -> {
                        // Any other type keeps the name the server sent.
                        response.body()?.data?.user?.name
                    }
                }

            // The !! holds because data was checked non-null in the condition, and body() returns
            // the same parsed object on each call.
            SharedPreferenceHelper.saveUserData(response.body()?.data!!)
        }
    }

    private fun onLoginTeacherSuccess(response: Response<TeacherResponse>) {
        Log.i(TAG, "onLoginTeacherSuccess::" + response)

        if (response.code() in 200..299 &&
            IntRange(200, 299).contains(response.body()?.status) &&
            response.body()?.data != null
        ) {
            // Saved only when both status checks pass and data is present; otherwise nothing is
            // stored.
            SharedPreferenceHelper.saveTeacherData(response.body()?.data!!)
        }
    }

    private fun onLoginSocialSuccess(response: Response<SocialUserResponse>) {
        Log.i(TAG, "onLoginSocialSuccess::" + response)

        if (response.code() in 200..299 &&
            IntRange(200, 299).contains(response.body()?.status) &&
            response.body()?.data != null
        ) {
            // is teacher
            if (response.body()?.data?.teacher != null) {
                // A teacher in the reply takes precedence over a user. The token fields sit beside
                // it in data and are repacked into the same TeacherResponse.Data shape that the
                // teacher login saves.
                val user = response.body()?.data?.teacher!!

                val tokenType = response.body()?.data?.token_type
                val accessToken = response.body()?.data?.access_token
                val refreshToken = response.body()?.data?.refresh_token

                SharedPreferenceHelper.saveTeacherData(
                    TeacherResponse.Data(user, tokenType, accessToken, refreshToken)
                )

            } else if (response.body()?.data?.user != null) {
                // Applies the same name choice as onLoginSuccess before the user object is read
                // out below.
                response.body()?.data?.user?.name =
                    when (response.body()?.data?.user?.type) {
                        1 -> {
                            response.body()?.data?.user?.parent?.name
                        }

                        2 -> {
                            response.body()?.data?.students?.get(0)?.name
                        }

                        else -> {
                            response.body()?.data?.user?.name
                        }
                    }

                val user = response.body()?.data?.user
                val students = response.body()?.data?.students

                val tokenType = response.body()?.data?.token_type
                val accessToken = response.body()?.data?.access_token
                val refreshToken = response.body()?.data?.refresh_token

                // Rebuilt as UserResponse.Data so saveUserData receives the same shape as after a
                // password login.
                SharedPreferenceHelper.saveUserData(
                    UserResponse.Data(user, students, tokenType, accessToken, refreshToken)
                )
            }
        }
    }

    /**
     * Receives transport or parsing errors from whichever step is running. That step's chain ends
     * here, and nothing is saved for it.
     */
    private fun onError(t: Throwable) {
        Log.e(TAG, "onError::" + t)
    }
}
