/*
 * Takes the form through addExtraResources or editExtraResources, stores its values in fields, and
 * runs the file steps as callbacks. Each callback starts the next step only when the previous
 * request has finished. The attachment and video lists act as queues: the head is uploaded or
 * deleted, removed in the completion callback, and the next head handled, while the ids to send
 * collect in attachmentsId and videosId. A failed upload or delete does not end the save; that
 * file is skipped. Removed files are found only by comparing against the lists given to
 * setOldAttachmentsList and setOldVideosList, so those must be set before an edit is saved.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources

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
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.Response

/**
 * Saving runs as one chain, one request at a time: keep the attachments the resource already had,
 * upload the new ones, delete the removed ones, the same for videos, then add or edit the resource.
 */
class AddExtraResourcesPresenter(view: AddExtraResourcesView) :
    BasePresenter<AddExtraResourcesView>(view) {

    /**
     * lateinit: any request made before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Holds the latest request of the chain or of getStudents, so onViewDestroyed can dispose it.
     */
    private var subscription: Disposable? = null

    /**
     * Null means the final request adds; otherwise it edits the resource with this id.
     */
    private var extraResourceId: Long? = null
    /**
     * These values are stored by save and read only by saveExtraResource at the end of the chain.
     */
    private var subjectId: Long? = null
    private var classId: Long? = null
    private var groupId: Long? = null
    private var periodId: Int? = null
    private var sendTo: Int? = null
    private var hyperLink: String = ""
    private var note: String = ""
    private var students: List<Long> = ArrayList()

    /** Files in the form; after the common ones are taken out, these are uploaded. */
    private var adapterAttachmentsList = ArrayList<Attachment>()
    /** Files the resource had before editing; after the common ones are taken out, these are deleted. */
    private var presenterAttachmentsList = ArrayList<Attachment>()
    /** Ids sent with the resource: kept old files plus uploaded ones. */
    private var attachmentsId = ArrayList<Long>()

    /**
     * Video counterparts of the three attachment lists, used the same way.
     */
    private var adapterVideosList = ArrayList<Attachment>()
    private var presenterVideosList = ArrayList<Attachment>()
    private var videosId = ArrayList<Long>()

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    /**
     * Read at each request from the stored teacher data.
     */
    private fun token(): String = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

    /**
     * Loads the students for a class or group; runs apart from the save chain.
     */
    fun getStudents(classId: Long?, groupId: Long?) {
        view.showProgressbar()
        val observable = apiServicesInterface.getStudents(classId, null, groupId, emptyList(), 0, token(), Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }

        subscription = observable.subscribe({ response -> onStudentsSuccess(response) }) { throwable -> onError(throwable) }
    }

    private fun onStudentsSuccess(response: Response<IdNameResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))
        // Any 2xx code counts as success; otherwise the error body goes to a dialog.
        if (response.code() in 200..299) {
            view.showStudents(response.body()?.data)
        } else {
            Dialogs.showErrorDialog(view.getContext(), response.errorBody())
        }
    }

    fun setOldAttachmentsList(attachmentsList: ArrayList<Attachment>) {
        // Copied so the chain's removals never change the caller's list.
        presenterAttachmentsList = ArrayList(attachmentsList)
    }

    fun setOldVideosList(videosList: ArrayList<Attachment>) {
        presenterVideosList = ArrayList(videosList)
    }

    fun addExtraResources(subjectId: Long, classId: Long?, groupId: Long?, periodId: Int, sendTo: Int, hyperLink: String,
                          note: String, students: List<Long>, attachments: ArrayList<Attachment>, videos: ArrayList<Attachment>) {
        // Cleared so an id left from an earlier edit cannot turn this into an edit.
        extraResourceId = null
        save(subjectId, classId, groupId, periodId, sendTo, hyperLink, note, students, attachments, videos)
    }

    fun editExtraResources(id: Long, subjectId: Long, classId: Long?, groupId: Long?, periodId: Int, sendTo: Int, hyperLink: String,
                           note: String, students: List<Long>, attachments: ArrayList<Attachment>, videos: ArrayList<Attachment>) {
        extraResourceId = id
        save(subjectId, classId, groupId, periodId, sendTo, hyperLink, note, students, attachments, videos)
    }

    private fun save(subjectId: Long, classId: Long?, groupId: Long?, periodId: Int, sendTo: Int, hyperLink: String,
                     note: String, students: List<Long>, attachments: ArrayList<Attachment>, videos: ArrayList<Attachment>) {
        this.subjectId = subjectId
        this.classId = classId
        this.groupId = groupId
        this.periodId = periodId
        this.sendTo = sendTo
        this.hyperLink = hyperLink
        this.note = note
        this.students = students
        // Copies, so the chain never removes rows from the lists the form shows.
        adapterAttachmentsList = ArrayList(attachments)
        adapterVideosList = ArrayList(videos)
        // Id lists start empty, so ids from a previous save are not sent again.
        attachmentsId = ArrayList()
        videosId = ArrayList()

        view.showProgressbar()
        // The add button stays hidden until the chain ends; the final request's handlers or
        // onError bring it back.
        view.hideAdd()
        checkCommonAttachments()
    }

    /**
     * Example: form files [id 3, new file without id] and old files [3, 5] give attachmentsId [3],
     * an upload queue of [new file] and a delete queue of [5].
     */
    private fun checkCommonAttachments() {
        for (attachment in adapterAttachmentsList) {
            if (attachment.id != null && presenterAttachmentsList.any { it.id == attachment.id })
                attachmentsId.add(attachment.id)
        }
        // Files without an id are never in attachmentsId, so new files stay in the upload queue.
        adapterAttachmentsList = ArrayList(adapterAttachmentsList.filter { !attachmentsId.contains(it.id) })
        presenterAttachmentsList = ArrayList(presenterAttachmentsList.filter { !attachmentsId.contains(it.id) })
        uploadAttachments()
    }

    private fun uploadAttachments() {
        // The head is handled now and removed in onUploadDone, which calls this again for the next
        // one.
        if (adapterAttachmentsList.size > 0) upload(adapterAttachmentsList[0], false)
        else deleteAttachments()
    }

    /**
     * An old file without an id cannot be deleted on the server, so it is dropped and the next
     * head is taken.
     */
    private fun deleteAttachments() {
        if (presenterAttachmentsList.size > 0) {
            val id = presenterAttachmentsList[0].id
            if (id != null) {
                deleteFile(id, false)
            } else {
                presenterAttachmentsList.removeAt(0)
                deleteAttachments()
            }
        } else {
            // All attachments are done; videos go through the same steps.
            checkCommonVideos()
        }
    }

    private fun checkCommonVideos() {
        for (video in adapterVideosList) {
            if (video.id != null && presenterVideosList.any { it.id == video.id })
                videosId.add(video.id)
        }
        adapterVideosList = ArrayList(adapterVideosList.filter { !videosId.contains(it.id) })
        presenterVideosList = ArrayList(presenterVideosList.filter { !videosId.contains(it.id) })
        uploadVideos()
    }

    private fun uploadVideos() {
        if (adapterVideosList.size > 0) upload(adapterVideosList[0], true)
        else deleteVideos()
    }

    private fun deleteVideos() {
        if (presenterVideosList.size > 0) {
            val id = presenterVideosList[0].id
            if (id != null) {
                deleteFile(id, true)
            } else {
                presenterVideosList.removeAt(0)
                deleteVideos()
            }
        } else {
            // Every file has been handled, so the resource itself is saved with the collected ids.
            saveExtraResource()
        }
    }

    /**
     * A file that cannot be sent (no local file or MIME type) is skipped so the chain goes on; one
     * already on the server (a kept file) keeps its id.
     */
    private fun upload(attachment: Attachment, isVideo: Boolean) {
        val file = attachment.file
        if (file == null || attachment.mime.isNullOrBlank()) {
            onUploadDone(attachment.id, isVideo)
            return
        }
        val body = RequestBody.create(MediaType.parse(attachment.mime), file)
        // The form field is "videos" or "attachments", and the file name goes through
        // Util.getSmallerFileName first.
        val part = MultipartBody.Part.createFormData(
            if (isVideo) "videos" else "attachments",
            Util.getSmallerFileName(attachment.name ?: ""),
            body
        )
        val request = if (isVideo)
            apiServicesInterface.uploadExtraResourcesVideos(part, token(), Util.getLocale(), "application/json")
        else
            apiServicesInterface.uploadExtraResourcesAttachment(part, token(), Util.getLocale(), "application/json")

        // Only a 200 reply's id is kept; any other code, a missing body or an error adds no id,
        // and the chain moves to the next file either way.
        subscription = request
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response -> onUploadDone(if (response.code() == 200) response.body()?.id else null, isVideo) }) { throwable ->
                Log.e("Throwable: ", throwable.message.toString())
                onUploadDone(null, isVideo)
            }
    }

    private fun onUploadDone(uploadedId: Long?, isVideo: Boolean) {
        if (isVideo) {
            uploadedId?.let { videosId.add(it) }
            // The head is removed only now, after its request finished, so the queue head is the
            // file whose request is running.
            adapterVideosList.removeAt(0)
            uploadVideos()
        } else {
            uploadedId?.let { attachmentsId.add(it) }
            adapterAttachmentsList.removeAt(0)
            uploadAttachments()
        }
    }

    /**
     * The reply is not checked: success and error both move on to the next file.
     */
    private fun deleteFile(fileId: Long, isVideo: Boolean) {
        subscription = apiServicesInterface.deleteFile(fileId, token(), Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ onDeleteDone(isVideo) }) { throwable ->
                Log.e("Throwable: ", throwable.message.toString())
                onDeleteDone(isVideo)
            }
    }

    private fun onDeleteDone(isVideo: Boolean) {
        if (isVideo) {
            presenterVideosList.removeAt(0)
            deleteVideos()
        } else {
            presenterAttachmentsList.removeAt(0)
            deleteAttachments()
        }
    }

    private fun saveExtraResource() {
        val id = extraResourceId
        // Example: editExtraResources(12, …) gives id 12 and the edit call with the "PUT"
        // argument; addExtraResources gives null and the add call.
        val observable = if (id == null)
            apiServicesInterface.addTeacherExtraResources(subjectId, classId, groupId, periodId, sendTo, hyperLink, note,
                students, attachmentsId, videosId, token(), Util.getLocale(), "application/json")
        else
            apiServicesInterface.editTeacherExtraResources(id, subjectId, classId, groupId, periodId, sendTo, hyperLink, note,
                students, attachmentsId, videosId, "PUT", token(), Util.getLocale(), "application/json")

        subscription = observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                // doOnTerminate runs on success and on error, so the button comes back however the
                // request ends.
                view.hideProgressbar()
                view.showAdd()
            }
            .subscribe({ response -> onSaveSuccess(response) }) { throwable -> onError(throwable) }
    }

    private fun onSaveSuccess(response: Response<StatusMsgResponse>) {
        view.hideProgressbar()
        Log.e("Response:: ", response.toString())
        // A non-2xx reply shows its key-value errors and offers the add button again to retry.
        if (response.code() in 200..299) {
            view.addExtraResourcesSuccess()
        } else {
            Dialogs.showKeyValueErrorDialog(view.getContext(), response.errorBody())
            view.showAdd()
        }
    }

    /**
     * Shared by getStudents and the final save: a network throwable shows the network screen, an
     * HTTP 400 shows no result, and anything else shows the generic error.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        view.showAdd()
        Log.e("Throwable: ", t.message.toString())
        if (Util.isNetworkThrowable(t)) {
            view.showNetworkFailure()
        } else if (t is HttpException && t.code() == 400) {
            view.showNoResult()
        } else {
            view.showError()
        }
    }
}
