/*
 * Backs the screen that adds or edits a teacher's lesson plan: it loads the teacher's classes, the
 * student groups for a subject and year level, and the periods of one class on a date, and it
 * saves the plan. A save first stores the form values in fields, then runs one long chain in which
 * each request's callback starts the next step. The chain matches kept attachments by id, uploads
 * new ones one at a time, deletes removed ones, does the same for videos, and finally posts the
 * plan with the collected ids. For an edit, setOldAttachmentsList and setOldVideosList must be
 * called before editPlan, or no earlier file is found and deleted.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import com.lorvatro.watanyeaschools.base.BasePresenter
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.ui.common.models.PeriodResponse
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
 * Holds the state of one save in progress, so two saves must not overlap: a second call resets the
 * id lists and the queues that the first chain's callbacks are still reading.
 */
class AddPlanPresenter(view: AddPlanView) : BasePresenter<AddPlanView?>(view) {

    /**
     * Must be injected before any request method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Each new request overwrites this, so it always holds only the most recent one;
     * onViewDestroyed disposes that one alone.
     */
    private var subscription: Disposable? = null

    /**
     * These form values are stored by the public addPlan/editPlan and read only at the end of the
     * chain, when the private addPlan/editPlan build the request.
     */
    private var subjectId: Long? = null
    private var period: Int? = null
    /**
     * When this is non-null, deleteVideos ends the chain with an edit instead of an add; only the
     * public editPlan sets it.
     */
    private var planId: Long? = null
    /**
     * Set by getTeacherClassPeriods to the row asked about most recently.
     */
    var classPosition: Int? = null
    private var date: String? = null
    private var title: String? = null
    private var objective: String? = null
    private var note: String? = null
    private var hyperLink: String? = null
    private var studentsGroups: List<Long>? = null
    private var classes: List<AddPlanRequest.Data>? = null

    /**
     * Queue of attachments now on the form; after matching, the items left here are uploaded, and
     * each step removes index 0.
     */
    private var adapterAttachmentsList = ArrayList<Attachment>()
    /**
     * Attachments the plan had before editing; after matching, the ones left here are deleted on
     * the server one by one.
     */
    private var presenterAttachmentsList = ArrayList<Attachment>()
    /**
     * Ids sent with the plan: attachments matched as kept, items passed over that already carry an
     * id, and ids returned by uploads.
     */
    private var attachmentsId = ArrayList<Long>()

    /**
     * Videos use the same three roles as the attachment lists above, with their own queue, old
     * list and id list.
     */
    private var adapterVideosList = ArrayList<Attachment>()
    private var presenterVideosList = ArrayList<Attachment>()
    private var videosId = ArrayList<Long>()

    override fun onViewCreated() {

    }

    /**
     * Disposing stops the callback of the pending request, so a running save chain simply stops
     * there.
     */
    override fun onViewDestroyed() {
        if (subscription != null)
            subscription!!.dispose()
    }

    /**
     * The request is sent with the teacher's token and id and a user type of 0; the reply goes to
     * onClassesSuccess.
     */
    fun getTeacherClasses() {
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        val userId = SharedPreferenceHelper.getTeacherData()?.teacher?.id
        val userTypeId = 0

        view!!.showProgressbar()
        // subscribeOn runs the call on the IO scheduler wherever it sits in the chain, and
        // observeOn delivers the reply on the main thread; doOnTerminate hides the progress bar on
        // success and on error.
        val observable = apiServicesInterface.getTeacherClasses(userId, userTypeId, token, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view!!.hideProgressbar()
                }

        subscription = observable.subscribe({ response -> onClassesSuccess(response) }) { throwable -> onError(throwable) }
    }

    /**
     * Any code outside 200..299, for example 422, shows the error body as a key-value dialog; a
     * 2xx reply with null data leaves the view as it is.
     */
    private fun onClassesSuccess(response: Response<IdNameResponse>) {
        view!!.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        val responseCode = response.code()
        if (200 > responseCode || 299 < responseCode) {
            Dialogs.showKeyValueErrorDialog(
                view!!.getContext(),
                response.errorBody()
            )
        } else {
            if (response.body()?.data != null) view!!.showClasses(response.body()?.data!!)
        }
    }

    /**
     * Groups depend on the chosen subject and year level, so the view calls this again whenever
     * those change.
     */
    fun getTeacherGroups(subjectId: Long, yearLevelId: Long) {
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        val userId = SharedPreferenceHelper.getTeacherData()?.teacher?.id
        val userTypeId = 0

        view!!.showProgressbar()
        val observable = apiServicesInterface.getTeacherGroups(userId, subjectId, yearLevelId, userTypeId, token, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view!!.hideProgressbar()
            }

        subscription = observable.subscribe({ response -> onGroupsSuccess(response) }) { throwable -> onError(throwable) }
    }

    /**
     * Same handling as onClassesSuccess, except that failures use the plain error dialog.
     */
    private fun onGroupsSuccess(response: Response<IdNameResponse>) {
        view!!.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        val responseCode = response.code()
        if (200 > responseCode || 299 < responseCode) {
            Dialogs.showErrorDialog(
                view!!.getContext(),
                response.errorBody()
            )
        } else {
            if (response.body()?.data != null) view!!.showGroups(response.body()?.data!!)
        }
    }

    /**
     * The position goes with the reply, so onPeriodsSuccess can tell the view which class row the
     * periods belong to.
     */
    fun getTeacherClassPeriods(classId: Long?, date: String, subjectId: Long, position: Int) {
        val token = "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token
        // Stored for the view to read; the reply itself uses the position captured below.
        classPosition = position

        view!!.showProgressbar()
        val observable = apiServicesInterface.getTeacherClassPeriods(classId, date, subjectId, token, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view!!.hideProgressbar()
                }

        // Because the lambda captures position, a reply that arrives late still reaches the row it
        // was asked for, even if classPosition has changed since.
        subscription = observable.subscribe({ response -> onPeriodsSuccess(response, position) }) { throwable -> onError(throwable) }
    }

    private fun onPeriodsSuccess(response: Response<PeriodResponse>, position: Int) {
        view!!.hideProgressbar()
        Log.e("Response:: ", Gson().toJson(response.body()))

        val responseCode = response.code()
        if (200 > responseCode || 299 < responseCode) {
            Dialogs.showErrorDialog(
                view!!.getContext(),
                response.errorBody()
            )
        } else {
            if (response.body()?.data != null) view!!.showClassPeriods(response.body()?.data!!, position)
        }
    }

    /**
     * The list is held by reference, not copied; when no matching runs, the delete steps remove
     * entries from this same list, and after a full chain it is empty, so a later save deletes
     * nothing unless this is called again.
     */
    fun setOldAttachmentsList(attachmentsList: ArrayList<Attachment>) {
        presenterAttachmentsList = attachmentsList
    }

    fun setOldVideosList(videosList: ArrayList<Attachment>) {
        presenterVideosList = videosList
    }

    /**
     * The lists are snapshotted and the id lists cleared before the chain starts; the progress bar
     * stays up and the add control stays hidden until the final request ends.
     */
    fun addPlan(subjectId: Long, period: Int, date: String, title: String, objective: String, note: String?,
                hyperLink: String?, attachments: ArrayList<Attachment>, adapterVideosList: ArrayList<Attachment>,
                classes: List<AddPlanRequest.Data>?, studentsGroups: List<Long>?) {
        this.subjectId = subjectId
        this.period = period
        this.date = date
        this.title = title
        this.objective = objective
        this.note = note
        this.hyperLink = hyperLink
        // Copies, so the chain never removes rows from the form's lists; the ids start empty, so a
        // save tried again after a refusal sends no ids of the earlier attempt.
        this.adapterAttachmentsList = ArrayList(attachments)
        this.adapterVideosList = ArrayList(adapterVideosList)
        attachmentsId = ArrayList()
        videosId = ArrayList()
        this.classes = classes
        this.studentsGroups = studentsGroups

        view!!.showProgressbar()
        view!!.hideAdd()
        checkCommonAttachments()
    }

    /**
     * Same as addPlan, but it also sets planId, so deleteVideos ends the chain with an edit of
     * that plan.
     */
    fun editPlan(planId: Long, subjectId: Long, period: Int, date: String, title: String, objective: String, note: String?,
                 hyperLink: String?, attachments: ArrayList<Attachment>, adapterVideosList: ArrayList<Attachment>,
                 classes: List<AddPlanRequest.Data>?, studentsGroups: List<Long>?) {
        this.planId = planId
        this.subjectId = subjectId
        this.period = period
        this.date = date
        this.title = title
        this.objective = objective
        this.note = note
        this.hyperLink = hyperLink
        // Copies, so the chain never removes rows from the form's lists; the ids start empty, so a
        // save tried again after a refusal sends no ids of the earlier attempt.
        this.adapterAttachmentsList = ArrayList(attachments)
        this.adapterVideosList = ArrayList(adapterVideosList)
        attachmentsId = ArrayList()
        videosId = ArrayList()
        this.classes = classes
        this.studentsGroups = studentsGroups

        view!!.showProgressbar()
        view!!.hideAdd()
        checkCommonAttachments()
    }

    // Attachments present in both lists are kept by id; the rest are uploaded or deleted
    private fun checkCommonAttachments() {
        // If either list is empty, matching is skipped: every form item goes to upload and every
        // old item to deletion. Example: form ids [5, null, 9] and old ids [5, 7] give
        // attachmentsId [5], a queue of [null-id item, item 9] and an old list of [7].
        if (adapterAttachmentsList.size > 0 && presenterAttachmentsList.size > 0){
            for (adapterAttachment in adapterAttachmentsList){
                val commonAttachmentsList = ArrayList<Attachment>()
                for (presenterAttachment in presenterAttachmentsList){
                    if (adapterAttachment.id == presenterAttachment.id)
                        commonAttachmentsList.add(presenterAttachment)
                }
                for (commonAttachment in commonAttachmentsList){
                    commonAttachment.id?.let { it1 -> attachmentsId.add(it1) }
                }
            }
            val adapterNewList = ArrayList<Attachment>()
            for (adapterAttachment in adapterAttachmentsList){
                // Items with a null id are never found in attachmentsId, so they always stay in
                // the queue.
                if (!attachmentsId.contains(adapterAttachment.id))
                    adapterNewList.add(adapterAttachment)
            }
            adapterAttachmentsList = adapterNewList
            val presenterNewList = ArrayList<Attachment>()
            for (presenterAttachment in presenterAttachmentsList){
                if (!attachmentsId.contains(presenterAttachment.id))
                    presenterNewList.add(presenterAttachment)
            }
            presenterAttachmentsList = presenterNewList
            uploadAttachments()
        }
        else{
            uploadAttachments()
        }
    }

    /**
     * Handles only the head of the queue; the callback for that item removes it and calls this
     * again, so one upload runs at a time. Once the queue is empty, the chain moves on to
     * deletions.
     */
    private fun uploadAttachments(){
        if (adapterAttachmentsList.size > 0){
            val attachment = adapterAttachmentsList[0]
            uploadAttachment(attachment)
        }
        else{
            deleteAttachments()
        }
    }

    private fun deleteAttachments(){
        // Old entries without an id cannot be addressed on the server, so they are dropped with no
        // request and the loop goes on.
        if (presenterAttachmentsList.size > 0){
            if (presenterAttachmentsList[0].id != null){
                val attachmentId = presenterAttachmentsList[0].id as Long
                deleteAttachment(attachmentId)
            }
            else{
                presenterAttachmentsList.removeAt(0)
                deleteAttachments()
            }
        }
        else{
            checkCommonVideos()
        }
    }

    private fun checkCommonVideos() {
        // Repeats the attachment matching on the video lists, adding matched ids to videosId.
        if (adapterVideosList.size > 0 && presenterVideosList.size > 0){
            for (adapterVideo in adapterVideosList){
                val commonVideosList = ArrayList<Attachment>()
                for (presenterVideo in presenterVideosList){
                    if (adapterVideo.id == presenterVideo.id)
                        commonVideosList.add(presenterVideo)
                }
                for (commonVideo in commonVideosList){
                    commonVideo.id?.let { it1 -> videosId.add(it1) }
                }
            }
            val adapterNewList = ArrayList<Attachment>()
            for (adapterVideo in adapterVideosList){
                if (!videosId.contains(adapterVideo.id))
                    adapterNewList.add(adapterVideo)
            }
            adapterVideosList = adapterNewList
            val presenterNewList = ArrayList<Attachment>()
            for (presenterVideo in presenterVideosList){
                if (!videosId.contains(presenterVideo.id))
                    presenterNewList.add(presenterVideo)
            }
            presenterVideosList = presenterNewList
            uploadVideos()
        }
        else{
            uploadVideos()
        }
    }

    private fun uploadVideos(){
        // Works like uploadAttachments; when the queue is empty, the chain moves to video
        // deletions.
        if (adapterVideosList.size > 0){
            val video = adapterVideosList[0]
            uploadVideo(video)
        }
        else{
            deleteVideos()
        }
    }

    private fun deleteVideos(){
        // Null-id entries are dropped with no request, as in deleteAttachments.
        if (presenterVideosList.size > 0){
            if (presenterVideosList[0].id != null){
                val videoId = presenterVideosList[0].id as Long
                deleteVideo(videoId)
            }
            else{
                presenterVideosList.removeAt(0)
                deleteVideos()
            }
        }
        else{
            // This is the only exit of the file chain, reached once all four queues are empty.
            if (planId != null) editPlan() else addPlan()
        }
    }

    private fun uploadAttachment(attachment: Attachment){
        // The user type string must match exactly, case included; any other value, or no saved
        // value at all, uses the teacher token.
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", ignoreCase = false))
            "Bearer " + SharedPreferenceHelper.getUserData()?.access_token
        else
            "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        // If building the part throws, the exception is only logged; no callback follows, so the
        // chain stops there with the progress bar still shown.
        try {
            // Items without a file or MIME type send no request; they are passed over so the
            // queue goes on, and one already on the server (a kept attachment) keeps its id.
            if (attachment.file != null && !attachment.mime.isNullOrBlank()) {
                val type = MediaType.parse(attachment.mime)
                val requestBody = RequestBody.create(type, attachment.file!!)
                // Each upload sends one file in the "attachments" part, named by
                // Util.getSmallerFileName from the item's name, or from "" when the name is null.
                val part = MultipartBody.Part.createFormData("attachments", Util.getSmallerFileName(attachment.name ?: ""), requestBody)

                view!!.showProgressbar()
                val observable = apiServicesInterface.uploadPlanAttachment(part, token, Util.getLocale(), "application/json")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())

                // No doOnTerminate is attached here, so the progress bar stays up between steps;
                // only the final plan request hides it.
                subscription = observable.subscribe({ response -> onUploadAttachmentSuccess(response) }) { throwable -> onUploadAttachmentError(throwable) }
            } else {
                attachment.id?.let { attachmentsId.add(it) }
                // Removing index 0 is valid because uploadAttachments passed
                // adapterAttachmentsList[0] as this item.
                adapterAttachmentsList.removeAt(0)
                uploadAttachments()
            }
        } catch (ex: Exception) {
            Log.e("Error: ", ex.message.toString())
        }

    }

    private fun deleteAttachment(attachmentId: Long){
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", ignoreCase = false))
            "Bearer " + SharedPreferenceHelper.getUserData()?.access_token
        else
            "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        // The same deleteFile endpoint serves attachments and videos; each is addressed only by
        // its id.
        val observable = apiServicesInterface.deleteFile(attachmentId, token, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        subscription = observable.subscribe({ response -> onDeleteAttachmentSuccess(response) }) { throwable -> onDeleteAttachmentError(throwable) }
    }

    private fun uploadVideo(video: Attachment){
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", ignoreCase = false))
            "Bearer " + SharedPreferenceHelper.getUserData()?.access_token
        else
            "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        try {
            if (video.file != null && !video.mime.isNullOrBlank()) {
                val type = MediaType.parse(video.mime)
                val requestBody = RequestBody.create(type, video.file!!)
                // Videos go in a part named "videos" to their own upload endpoint; otherwise the
                // flow matches uploadAttachment.
                val part = MultipartBody.Part.createFormData("videos", Util.getSmallerFileName(video.name ?: ""), requestBody)

                view!!.showProgressbar()
                val observable = apiServicesInterface.uploadPlanVideos(part, token, Util.getLocale(), "application/json")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())

                // No doOnTerminate is attached here either, so the progress bar stays up between
                // video steps.
                subscription = observable.subscribe({ response -> onUploadVideoSuccess(response) }) { throwable -> onUploadVideoError(throwable) }
            } else {
                // An item with no file to send is passed over; if it already has an id, that id is
                // kept in videosId.
                video.id?.let { videosId.add(it) }
                adapterVideosList.removeAt(0)
                uploadVideos()
            }
        } catch (ex: Exception) {
            Log.e("Error: ", ex.message.toString())
        }
    }

    private fun deleteVideo(videoId: Long){
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", ignoreCase = false))
            "Bearer " + SharedPreferenceHelper.getUserData()?.access_token
        else
            "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        // A video is deleted through the same file endpoint as an attachment.
        val observable = apiServicesInterface.deleteFile(videoId, token, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        subscription = observable.subscribe({ response -> onDeleteVideoSuccess(response) }) { throwable -> onDeleteVideoError(throwable) }
    }

    /**
     * Only a code of exactly 200 records the returned id; any other code, 201 included, still
     * advances the queue, so that file is missing from the saved plan.
     */
    private fun onUploadAttachmentSuccess(response: Response<Attachment>) {
        if (response.code() == 200){
            if (response.body()?.id != null) attachmentsId.add(response.body()?.id!!)
        }
        adapterAttachmentsList.removeAt(0)
        uploadAttachments()
    }

    /**
     * The reply is not read: the entry is dropped and the next deletion starts whatever the server
     * answered.
     */
    private fun onDeleteAttachmentSuccess(response: Response<StatusMsgResponse>) {
        presenterAttachmentsList.removeAt(0)
        deleteAttachments()
    }

    /**
     * As with attachments, only a code of exactly 200 adds the returned id to videosId.
     */
    private fun onUploadVideoSuccess(response: Response<Attachment>) {
        if (response.code() == 200){
            if (response.body()?.id != null) videosId.add(response.body()?.id!!)
        }
        adapterVideosList.removeAt(0)
        uploadVideos()
    }

    private fun onDeleteVideoSuccess(response: Response<StatusMsgResponse>) {
        presenterVideosList.removeAt(0)
        deleteVideos()
    }

    /**
     * A failed upload is dropped from the queue and the chain goes on, so the plan is saved
     * without that file and the user is not told.
     */
    private fun onUploadAttachmentError(t: Throwable) {
        Log.e("Throwable: ", t.message.toString())
        adapterAttachmentsList.removeAt(0)
        uploadAttachments()
    }

    /**
     * A failed deletion is skipped the same way, and the chain goes on to the next old entry.
     */
    private fun onDeleteAttachmentError(t: Throwable) {
        Log.e("Throwable: ", t.message.toString())
        presenterAttachmentsList.removeAt(0)
        deleteAttachments()
    }

    private fun onUploadVideoError(t: Throwable) {
        Log.e("Throwable: ", t.message.toString())
        adapterVideosList.removeAt(0)
        uploadVideos()
    }

    private fun onDeleteVideoError(t: Throwable) {
        Log.e("Throwable: ", t.message.toString())
        presenterVideosList.removeAt(0)
        deleteVideos()
    }

    /**
     * attachmentsId and videosId now hold the kept ids plus the newly uploaded ones; the last
     * field is null for an add.
     */
    private fun addPlan() {
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", ignoreCase = false))
            "Bearer " + SharedPreferenceHelper.getUserData()?.access_token
        else
            "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token

        val request = AddPlanRequest(subjectId, period, date, title, objective, note, hyperLink, attachmentsId,
            videosId, classes, studentsGroups, null)
        Log.e("AddPlanRequest: ", Gson().toJson(request))

        val observable = apiServicesInterface.addTeacherPlan(request, token, Util.getLocale(), "application/json")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                // The add control comes back whether the request succeeds or fails.
                view!!.hideProgressbar()
                view!!.showAdd()
            }

        subscription = observable.subscribe({ response -> onAddSuccess(response) }) { throwable -> onError(throwable) }
    }

    /**
     * Builds the same request as addPlan but with "PUT" in the last field, and sends it to the
     * plan's own endpoint.
     */
    private fun editPlan() {
        val token = if (SharedPreferenceHelper.getSavedValue("USER_TYPE_LOGGED").equals("USER_TYPE_PARENT_STUDENT", ignoreCase = false))
            "Bearer " + SharedPreferenceHelper.getUserData()?.access_token!!
        else
            "Bearer " + SharedPreferenceHelper.getTeacherData()?.access_token!!

        val request = AddPlanRequest(subjectId, period, date, title, objective, note, hyperLink, attachmentsId,
            videosId, classes, studentsGroups, "PUT")
        Log.e("AddPlanRequest: ", Gson().toJson(request))

        // deleteVideos calls this only when planId is non-null, so this block always runs in that
        // path.
        planId?.let {
            val observable = apiServicesInterface.editTeacherPlan(it, request, token, Util.getLocale(), "application/json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view!!.hideProgressbar()
                    view!!.showAdd()
                }

            subscription = observable.subscribe({ response -> onAddSuccess(response) }) { throwable -> onError(throwable) }
        }
    }

    /**
     * Handles the final response of both add and edit.
     */
    private fun onAddSuccess(response: Response<StatusMsgResponse>) {
        view!!.hideProgressbar()
        Log.e("Response:: ", response.toString())

        val responseCode = response.code()
        if (200 > responseCode || 299 < responseCode) {
            Dialogs.showKeyValueErrorDialog(
                view!!.getContext(),
                response.errorBody()
            )
            // The add control is shown here so the user can try again; a new attempt rebuilds the
            // queues from the form.
            view!!.showAdd()
        } else {
            // Only a 2xx reply reaches the view's success handler.
            view!!.addPlanSuccess()
        }
    }

    /**
     * Shared failure path for the lookups and the final save. Network errors show the network
     * failure state, HTTP 400 shows the no-result state, and every other error shows the general
     * error.
     */
    private fun onError(t: Throwable) {
        view!!.hideProgressbar()
        view!!.showAdd()

        Log.e("Throwable: ", t.message.toString())
        if (Util.isNetworkThrowable(t)) {
            view!!.showNetworkFailure()
            Log.e("Error type:", "network failure")
        } else if (t is HttpException) {
            if (t.code() == 400)
                view!!.showNoResult()
            else
                view!!.showError()
            Log.e("Error type:", "HttpException failure")
        } else {
            view!!.showError()
            Log.e("Error type:", "HttpException failure")
        }

    }
}
