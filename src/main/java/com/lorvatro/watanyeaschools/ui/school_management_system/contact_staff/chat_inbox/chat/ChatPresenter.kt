/*
 * Drives a chat screen: it opens a private channel between two users, loads message history page
 * by page, sends messages and uploads files, and passes each result to a ChatView. Each public
 * method builds a bearer header from the token of the logged-in account type and shows progress.
 * It then runs its Retrofit call on the IO scheduler and hands the Response to a private handler
 * on the main thread. Handlers forward the body of a 2xx reply to the view and show an error
 * dialog for any other code. Transport failures go to onError. All calls share one
 * CompositeDisposable that onViewDestroyed clears, and apiServicesInterface must be injected
 * before any request method is called.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat

import android.net.Uri
import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.ApiError
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

/**
 * Chat screen presenter. Every request is added to one CompositeDisposable, so all of them are
 * disposed with the view.
 */
class ChatPresenter(view: ChatView) : BasePresenter<ChatView>(view) {

    /**
     * Must be set by injection before the first request; reading it uninitialized throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        // Disposing stops every request from delivering callbacks to a destroyed view.
        subscription.dispose()
    }

    /**
     * Initialized at construction despite its position below onViewDestroyed. After dispose, a
     * CompositeDisposable disposes anything added to it, so a request started after the view is
     * destroyed never delivers.
     */
    private val subscription = CompositeDisposable()
    var provider: String? = null

    //region createChannel
    fun createChannel(
        fromUser: Long, toUser: Long
    ) {
        // Only the exact saved value USER_TYPE_PARENT_STUDENT selects the user token; any other
        // value falls through to the teacher token. The same choice is repeated in every request
        // method.
        val header = "Bearer " +
                if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                        .equals(
                            "USER_TYPE_PARENT_STUDENT"
                        ) == true
                ) {
                    SharedPreferenceHelper.getUserData()?.access_token
                } else {
                    SharedPreferenceHelper.getTeacherData()?.access_token
                };
        view.showProgressbar()

        // The network call runs on the IO scheduler and results arrive on the main thread.
        // doOnTerminate hides the progress bar after either success or error.
        subscription.add(apiServicesInterface.createPrivateChannel(
            fromUser, toUser, header, Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe(
                { response -> onCreateChannelSuccess(response) },
                { t -> onError(t) }
            ))
    }

    private fun onCreateChannelSuccess(response: Response<CreateChannelResponse>) {
        //hand loading
        view.hideProgressbar()
        Log.e("CreateChannel:: ", Gson().toJson(response.body()))
        //handle network response
        val code = response.code()
        // Retrofit delivers non-2xx replies as a normal Response, not as an error, so the code is
        // checked here. For example, a 404 opens the error dialog with its error body, while a 201
        // passes the channel on, which may itself be null.
        if (code >= 200 && code <= 299) {
            view.channelCreated(response.body()?.data?.channel)
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }
    }
    //endregion

    //region getMessagesHistory
    fun getMessagesHistory(
        channelId: Long, page: Int
    ) {
        val header = "Bearer " +
                if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                        .equals(
                            "USER_TYPE_PARENT_STUDENT"
                        ) == true
                ) {
                    SharedPreferenceHelper.getUserData()?.access_token
                } else {
                    SharedPreferenceHelper.getTeacherData()?.access_token
                };
        view.showProgressbar()

        // The page is forwarded as given; the paging limit comes back in meta.last_page.
        subscription.add(apiServicesInterface.getMessagesHistory(
            channelId, page, header, Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe(
                { response -> onMessageHistorySuccess(response) },
                { t -> onError(t) }
            ))
    }

    private fun onMessageHistorySuccess(response: Response<MessagesHistoryResponse>) {
        //hand loading
        view.hideProgressbar()
        Gson().toJson(response.body())
        //handle network response
        val code = response.code()
        if (code >= 200 && code <= 299) {
            // An empty or missing data list gives the view no callback, so a page past the end
            // leaves the screen unchanged. last_page falls back to 1 when meta or its field is
            // absent.
            if (response.body()?.data?.isNotEmpty() == true) {
                view.chatMessageHistory(
                    response.body()?.data!!,
                    response.body()?.meta?.last_page ?: 1
                )
            }
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }

    }
    //endregion

    //region sendMessage
    fun sendMessage(request: SendMessageRequest) {
        val header = "Bearer " +
                if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                        .equals(
                            "USER_TYPE_PARENT_STUDENT"
                        ) == true
                ) {
                    SharedPreferenceHelper.getUserData()?.access_token
                } else {
                    SharedPreferenceHelper.getTeacherData()?.access_token
                };
        view.showProgressbar()
        // Uses the same header, threading and progress handling as createChannel, and sends the
        // request object unchanged.
        subscription.add(apiServicesInterface.sendMessage(
            request, header, Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe(
                { response -> onSendMessageSuccess(response) },
                { t -> onError(t) }
            ))

    }

    private fun onSendMessageSuccess(response: Response<SendMessageResponse>) {
        //hand loading
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        //handle network response
        val code = response.code()
        if (code >= 200 && code <= 299) {
            // A 2xx reply without data produces no view callback.
            if (response.body()?.data != null) {
                view.sendMessageSuccess(response.body()?.data!!)
            }
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }

    }
    //endregion

    //region uploadFile
    fun uploadFile(file: File?, fileUri: Uri?) {
        // Both values are needed: the uri supplies the MIME type and the file supplies the bytes.
        // If either is null, nothing happens and the view is not told.
        if (file != null && fileUri != null)
            try {
                // If the content resolver reports no type or an empty type, no upload is made and
                // no callback fires.
                if (view.getContext().contentResolver.getType(fileUri)?.isNotEmpty() == true) {
                    val fbody = RequestBody.create(
                        MediaType.parse(view.getContext().contentResolver.getType(fileUri) ?: ""),
                        file
                    )
                    // Sent as the multipart field "file", with the file name shortened by
                    // Util.getSmallerFileName.
                    val filepart = MultipartBody.Part.createFormData(
                        "file",
                        Util.getSmallerFileName(file.name),
                        fbody
                    )
                    val header = "Bearer " +
                            if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
                                    .equals(
                                        "USER_TYPE_PARENT_STUDENT"
                                    ) == true
                            ) {
                                SharedPreferenceHelper.getUserData()?.access_token
                            } else {
                                SharedPreferenceHelper.getTeacherData()?.access_token
                            };
                    view.showProgressbar()

                    subscription.add(apiServicesInterface.uploadMessageFile(
                        filepart, header,
                        Util.getLocale(), "application/json"
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnTerminate { view.hideProgressbar() }
                        .subscribe(
                            { response -> onFileSuccess(response) },
                            { t -> onError(t) }
                        ))
                }
            } catch (ex: Exception) {
                // Only exceptions thrown while preparing the request end up here, and they are
                // just logged. Failures of the request itself reach onError instead.
                Log.e("Error: ", ex.message.toString())
            }
    }


    private fun onFileSuccess(response: Response<SendFileResponse>) {
        //hand loading
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        //handle network response
        val code = response.code()
        if (code >= 200 && code <= 299) {
            // A 2xx reply without a file object produces no view callback.
            if (response.body()?.file != null) {
                view.fileUploadSuccess(response.body()?.file!!)
            }
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }

    }
    //endregion


    private fun onError(t: Throwable) {
        // Receives transport failures, such as a lost connection or an unparseable body. ApiError
        // decides what the user sees.
        view.hideProgressbar()
        ApiError.onError(t, view.getContext())
    }

}
