/*
 * Backs a screen where a teacher adds or edits a homework. It loads the teacher's classes, a
 * class's subjects and its students for the form's pickers. On save, it runs a chain of requests
 * one after another: it matches kept attachments against the old ones, uploads new attachments one
 * at a time, deletes dropped old ones one at a time, then sends the add or edit request with every
 * collected attachment id. The form values and the attachment queues live in fields, because each
 * step is started from the previous step's callback rather than from the caller. For an edit, call
 * setOldAttachmentsList before editHomework, or no old attachment is compared or deleted.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.utils.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException
import retrofit2.Response

class AddHomeworkPresenter(view: AddHomeworkView) :
    BasePresenter<AddHomeworkView>(view) {

    /**
     * Must be injected before any request method runs; a lateinit property read before it is set
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Holds only the latest request, since each request method overwrites it; onViewDestroyed
     * disposes whatever is stored at that moment.
     */
    private var subscription: Disposable? = null

    // We need this to keep track of the attachments we want to upload and delete
    // 1. An empty list to add all the attaches on upload (the variable used to remove one by one from it while uploading the attachments)
    private var adapterAttachmentsList: ArrayList<Attachment> = ArrayList()

    // 2. A list to add only the old attachments on edit (the variable used to remove one by one from it while deleting the attachments)
    private var presenterAttachmentsList: ArrayList<Attachment> = ArrayList()

    // 3. An empty list to add the ids of the common attachments between the old and new lists and of the newly uploaded attachments
    private var attachmentsId: ArrayList<Long> = ArrayList()


    /**
     * homeworkId chooses the final request in deleteAttachments: null sends an add, non-null sends
     * an edit. Only the public editHomework sets it, and nothing clears it, so a later public
     * addHomework on the same presenter ends in an edit.
     */
    private var homeworkId: Long? = null
    private var subjectId: Long? = null
    private var classId: Long? = null
    /**
     * These form values are copied here by the public add or edit call and read much later by the
     * private request builders, after all attachment callbacks have run.
     */
    private var publishDate: String? = null
    private var closingDate: String? = null
    private var dueDate: String? = null
    private var publishTime: String? = null
    private var closingTime: String? = null
    private var dueTime: String? = null
    private var title: String? = null
    private var link: String? = null
    private var correction: Int? = null
    private var degree: String? = null
    private var note: String? = null
    private var sendTo: Int? = null
    private var students: List<Long>? = null

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    fun getTeacherClasses() {
        // Kotlin string concatenation turns a missing token into the text "null", so a request
        // with no stored teacher data is still sent, with the header "Bearer null".
        val accessToken = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        val teacherId = SharedPreferenceHelper.getTeacherData()?.teacher?.id

        view.showProgressbar()
        val observable = apiServicesInterface.getTeacherClasses(
            teacherId,
            0,
            accessToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
        subscription = observable.subscribe(
            this::onClassesSuccess,
            this::onError
        )
    }

    private fun onClassesSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", response.toString())
        val responseCode = response.code()
        // Any 2xx code counts as success. A 2xx reply with a null data field shows nothing and
        // raises no dialog.
        if (responseCode in 200..299) {
            if (response.body()?.data != null) {
                view.showClasses(response.body()!!.data!!)
            }
        } else {
            // Non-2xx replies reach this success callback as a Response rather than as an error,
            // so their error body is shown here in a key/value error dialog.
            Dialogs.showKeyValueErrorDialog(view.getContext(), response.errorBody())
        }
    }

    fun getTeacherSubjects(classId: Long) {
        val accessToken = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        val teacherId = SharedPreferenceHelper.getTeacherData()?.teacher?.id

        view.showProgressbar()
        val observable = apiServicesInterface.getSubjects(
            teacherId,
            classId,
            0,
            accessToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
        subscription = observable.subscribe(
            this::onSubjectsSuccess,
            this::onError
        )
    }

    private fun onSubjectsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", response.toString())
        val responseCode = response.code()
        if (responseCode in 200..299) {
            if (response.body()?.data != null) {
                // The subject list loaded here depends on the class chosen in getTeacherClasses'
                // result; the view passes that class id back in.
                view.showSubjects(response.body()?.data!!)
            }
        } else {
            Dialogs.showKeyValueErrorDialog(view.getContext(), response.errorBody())
        }
    }

    fun getStudents(
        classId: Long?,
        subjectId: Long
    ) {
        // The token source follows the saved login type. A parent/student login uses the user
        // data, and any other value, including a missing one, uses the teacher data. The same
        // choice repeats in every attachment and save request below.
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val accessToken = "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT")
            SharedPreferenceHelper.getUserData()?.access_token
        else
            SharedPreferenceHelper.getTeacherData()?.access_token
        view.showProgressbar()
        val observable = apiServicesInterface.getStudents(
            classId,
            subjectId,
            null,
            emptyList(),
            0,
            accessToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
        subscription = observable.subscribe(
            this::onStudentsSuccess,
            this::onError
        )
    }

    private fun onStudentsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        // Logs the body as JSON, unlike the sibling callbacks, which log the Response's toString.
        Log.e("Response:: ", Gson().toJson(response.body()))
        val responseCode = response.code()
        if (responseCode in 200..299) {
            if (response.body()?.data != null) {
                view.showStudents(response.body()?.data)
            }
        } else {
            // A failed student load uses showErrorDialog rather than the key/value dialog used for
            // classes, subjects and saving.
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }
    }

    fun setOldAttachmentsList(attachmentsList: ArrayList<Attachment>) {
        // Stores the caller's list object itself, without a copy. When no filtering step replaces
        // it, the removeAt calls during deletion empty the caller's list too.
        presenterAttachmentsList = attachmentsList
    }

    fun addHomework(
        subjectId: Long,
        classId: Long?,
        publishDate: String?,
        closingDate: String?,
        dueDate: String?,
        publishTime: String?,
        closingTime: String?,
        dueTime: String?,
        title: String,
        link: String?,
        correction: Int,
        degree: String?,
        note: String?,
        sendTo: Int,
        students: List<Long>?,
        attachments: ArrayList<Attachment>
    ) {
        this.subjectId = subjectId
        this.classId = classId
        this.publishDate = publishDate
        this.closingDate = closingDate
        this.dueDate = dueDate
        this.publishTime = publishTime
        this.closingTime = closingTime
        this.dueTime = dueTime
        this.title = title
        this.link = link
        this.correction = correction
        this.degree = degree
        this.note = note
        this.sendTo = sendTo
        this.students = students
        // This is the caller's list object as well. Upload callbacks remove its head, so the
        // caller's list shrinks unless checkCommonAttachments has replaced it with a filtered
        // copy.
        this.adapterAttachmentsList = attachments
        // A save tried again after a refusal sends no ids of the earlier attempt.
        attachmentsId = ArrayList()
        view.showProgressbar()
        // The add control stays hidden for the whole chain. It comes back only when the final
        // add/edit request terminates or onError runs.
        view.hideAdd()
        checkCommonAttachments()
    }

    fun editHomework(
        homeworkId:Long,
        subjectId: Long,
        classId: Long?,
        publishDate: String?,
        closingDate: String?,
        dueDate: String?,
        publishTime: String?,
        closingTime: String?,
        dueTime: String?,
        title: String,
        link: String?,
        correction: Int,
        degree: String?,
        note: String?,
        sendTo: Int,
        students: List<Long>?,
        attachments: ArrayList<Attachment>
    ) {
        this.homeworkId = homeworkId
        this.subjectId = subjectId
        this.classId = classId
        this.publishDate = publishDate
        this.closingDate = closingDate
        this.dueDate = dueDate
        this.publishTime = publishTime
        this.closingTime = closingTime
        this.dueTime = dueTime
        this.title = title
        this.link = link
        this.correction = correction
        this.degree = degree
        this.note = note
        this.sendTo = sendTo
        this.students = students
        this.adapterAttachmentsList = attachments
        attachmentsId = ArrayList()
        view.showProgressbar()
        view.hideAdd()
        checkCommonAttachments()
    }

    /**
     * Example: new list ids [5, null, 7], old list ids [5, 9]. Only 5 matches, so attachmentsId =
     * [5], the upload queue becomes [null, 7] and the delete queue becomes [9]. Entries with a
     * null id survive the filter, because attachmentsId never holds null. An id that appears twice
     * in the old list is added twice.
     */
    private fun checkCommonAttachments() {
        // If either list is empty, no matching happens. Every new entry goes to the upload queue
        // and every old entry to the delete queue, so removing all attachments on edit deletes
        // each old one.
        if (adapterAttachmentsList.size > 0 && presenterAttachmentsList.size > 0) {
            adapterAttachmentsList.forEach { adapterAttachment ->
                val commonAttachmentsList: ArrayList<Attachment> = ArrayList()
                presenterAttachmentsList.forEach { presenterAttachment ->
                    if (adapterAttachment.id == presenterAttachment.id)
                        commonAttachmentsList.add(presenterAttachment)
                }
                commonAttachmentsList.forEach { commonAttachment ->
                    commonAttachment.id?.let {
                        attachmentsId.add(it)
                    }
                }
            }
            adapterAttachmentsList =
                ArrayList(adapterAttachmentsList.filter { !attachmentsId.contains(it.id) })
            presenterAttachmentsList =
                ArrayList(presenterAttachmentsList.filter { !attachmentsId.contains(it.id) })

            uploadAttachments()
        } else uploadAttachments()
    }

    /**
     * Processes only the queue head. The next item is started from that head's callback, so
     * uploads never run in parallel, and deletion starts only once the upload queue is empty.
     */
    private fun uploadAttachments() {
        if (adapterAttachmentsList.size > 0) {
            uploadAttachment(adapterAttachmentsList[0])
        } else {
            deleteAttachments()
        }
    }

    private fun deleteAttachments() {
        // Entries without an id are dropped at once, with no request, and the method recurses to
        // the next entry.
        if (presenterAttachmentsList.size > 0) {
            if (presenterAttachmentsList[0].id != null) {
                deleteAttachment(presenterAttachmentsList[0].id!!)
            } else {
                presenterAttachmentsList.removeAt(0)
                deleteAttachments()
            }
        } else if (homeworkId != null) {
            // Resolves to the private no-argument overload, which builds the request from the
            // fields, not to the public editHomework.
            editHomework()
        } else {
            addHomework()
        }
    }

    private fun uploadAttachment(attachment: Attachment) {
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val accessToken = "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT")
            SharedPreferenceHelper.getUserData()?.access_token
        else
            SharedPreferenceHelper.getTeacherData()?.access_token
        try {
            // A real upload needs both file content and a non-blank MIME type. Anything else takes
            // the else branch and is never sent.
            if (attachment.file != null && !attachment.mime.isNullOrBlank()) {
                val mediaType = MediaType.parse(attachment.mime)
                val requestBody = RequestBody.create(mediaType, attachment.file!!)
                val part = MultipartBody.Part.createFormData(
                    "attachments",
                    Util.getSmallerFileName(attachment.name ?: ""),
                    requestBody
                )
                // This chain has no doOnTerminate, so the bar stays visible across all uploads and
                // deletes until the final save request terminates.
                view.showProgressbar()
                val observable = apiServicesInterface.uploadHomeworkAttachment(
                    part,
                    accessToken,
                    Util.getLocale(),
                    "application/json"
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                subscription = observable.subscribe(
                    this::onUploadAttachmentSuccess,
                    this::onUploadAttachmentError
                )
            } else {
                // Nothing to send: the queue goes on, and a file already on the server (a kept
                // attachment) keeps its id.
                attachment.id?.let { attachmentsId.add(it) }
                adapterAttachmentsList.removeAt(0)
                uploadAttachments()
            }

        } catch (e: Exception) {
            Log.e("Error: ", e.message.toString())
        }
    }

    /**
     * Unlike the loaders, this request does not touch the progress bar; both of its callbacks
     * advance the delete queue.
     */
    private fun deleteAttachment(id: Long) {
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val accessToken = "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT")
            SharedPreferenceHelper.getUserData()?.access_token
        else
            SharedPreferenceHelper.getTeacherData()?.access_token
        val observable = apiServicesInterface.deleteFile(
            id,
            accessToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
        subscription = observable.subscribe(
            this::onDeleteAttachmentSuccess,
            this::onDeleteAttachmentError
        )
    }

    private fun onUploadAttachmentSuccess(response: Response<Attachment>) {
        // Only exactly 200 records the new id. Any other code, or a body without an id, still
        // advances the queue, and the file is then left out of the saved homework's attachments.
        if (response.code() == HttpURLConnection.HTTP_OK) {
            response.body()?.id?.let {
                attachmentsId.add(it)
            }
        }
        adapterAttachmentsList.removeAt(0)
        uploadAttachments()
    }

    private fun onDeleteAttachmentSuccess(response: Response<StatusMsgResponse>) {
        // The response is not inspected, so any HTTP reply counts as done and moves on to the next
        // deletion.
        presenterAttachmentsList.removeAt(0)
        deleteAttachments()
    }

    private fun onUploadAttachmentError(t: Throwable) {
        Log.e("Throwable: ", t.message.toString())
        // A failed upload is skipped rather than retried. The save still goes ahead, without that
        // attachment.
        adapterAttachmentsList.removeAt(0)
        uploadAttachments()
    }

    private fun onDeleteAttachmentError(t: Throwable) {
        Log.e("Throwable: ", t.message.toString())
        // A failed deletion is skipped too. Its id was already filtered out of attachmentsId, so
        // the edited homework does not list it either way.
        presenterAttachmentsList.removeAt(0)
        deleteAttachments()
    }

    private fun addHomework() {
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val accessToken = "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT")
            SharedPreferenceHelper.getUserData()?.access_token
        else
            SharedPreferenceHelper.getTeacherData()?.access_token
        val observable = apiServicesInterface.addTeacherHomework(
            title,
            sendTo,
            students,
            subjectId,
            listOf(classId),
            publishDate,
            closingDate,
            dueDate,
            publishTime,
            closingTime,
            dueTime,
            link,
            note,
            correction,
            degree,
            1,
            attachmentsId,
            accessToken,
            Util.getLocale(),
            "application/json"
        )

            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                // Restores the bar and the add control after either outcome. onAddSuccess and
                // onError repeat part of this.
                view.hideProgressbar()
                view.showAdd()
            }
        subscription = observable.subscribe(
            this::onAddSuccess,
            this::onError
        )
    }

    private fun editHomework() {
        val userType = SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED")
        val accessToken = "Bearer " + if (userType == "USER_TYPE_PARENT_STUDENT")
            // Unlike the other builders, these !! make a missing token throw a
            // NullPointerException here, inside the last attachment callback, before any edit
            // request is created.
            SharedPreferenceHelper.getUserData()?.access_token!!
        else
            SharedPreferenceHelper.getTeacherData()?.access_token!!
        val observable = apiServicesInterface.editTeacherHomework(
            homeworkId,
            title,
            sendTo,
            students,
            subjectId,
            classId,
            publishDate,
            closingDate,
            dueDate,
            publishTime,
            closingTime,
            dueTime,
            link,
            note,
            correction,
            degree,
            1,
            attachmentsId,
            "PUT",
            accessToken,
            Util.getLocale(),
            "application/json"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
                view.showAdd()
            }
        subscription = observable.subscribe(
            this::onAddSuccess,
            this::onError
        )
    }

    /**
     * Shared by add and edit. Only a 2xx code reports success to the view. Otherwise the server's
     * key/value errors are shown and saving is enabled again.
     */
    private fun onAddSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", response.toString())
        val responseCode = response.code()
        if (responseCode in 200..299) {
            view.addHomeworkSuccess()
        } else {
            Dialogs.showKeyValueErrorDialog(view.getContext(), response.errorBody())
            view.showAdd()
        }
    }

    /**
     * Shared by the loaders and the final save; the attachment requests have their own error
     * callbacks. It receives thrown errors only, since HTTP error codes arrive as Response objects
     * in the success callbacks.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        view.showAdd()
        Log.e("Throwable: ", t.message.toString())
        when {
            // The network check runs first, so a network failure is reported as such even if it
            // would match a later branch.
            Util.isNetworkThrowable(t) -> {
                view.showNetworkFailure()
                Log.e("Error type:", "network failure")
            }
            t is HttpException -> run {
                // An HttpException with code 400 is shown as "no result"; every other HTTP code
                // and any other throwable gets the generic error.
                if (t.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    view.showNoResult()
                } else {
                    view.showError()
                }
                Log.e("Error type:", "HttpException failure")
            }
            else -> {
                view.showError()
                Log.e("Error type:", "HttpException failure")
            }
        }

    }

}
