/*
 * Lets a teacher create or edit an extra resource for a lesson period: notes, an optional
 * hyperlink, file attachments, videos and the set of students it is sent to. Class, group,
 * subject, period and year level come from intent extras, and the student list comes from the
 * presenter. Each picked file's Uri goes through PickiT to get a file path, and fileType decides
 * whether the file joins the attachments or the videos list. In edit mode, showOldData runs only
 * after showStudents answers. The oldDataFilled and oldDataFiledFinished flags stop the send-to
 * spinner callback from wiping the preselected students while that happens. The add button
 * validates the form and then calls the presenter's add or edit with the adapters' lists.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.adapters.AttachmentsAdapter
import com.lorvatro.watanyeaschools.ui.common.adapters.VideosAdapter
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherResponse
import com.lorvatro.watanyeaschools.utils.Constant.Companion.TEACHER_MAX_VIDEO_SIZE_MB
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import com.lorvatro.watanyeaschools.utils.extensions.getSizeInMb
import kotlinx.android.synthetic.main.add_extra_resource.*

import java.io.File
import java.util.ArrayList

class AddExtraResourceActivity : BaseActivity<AddExtraResourcesPresenter>(),AddExtraResourcesView, PickiTCallbacks {

    private var pickiT:PickiT? = null

    override fun instantiatePresenter(): AddExtraResourcesPresenter {
        // The base URL is saved under "CURRENT_BASE_URL" before the presenter is constructed, so
        // the preference is already written when the presenter exists.
        SharedPreferenceHelper.saveValue(
            "CURRENT_BASE_URL",
            "https://sms.school.example/api/v1/"
        )

        return AddExtraResourcesPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
        // The PickiT temporary copy is deleted only when the activity is not being recreated for a
        // configuration change, so a rotation keeps it.
        if(!isChangingConfigurations) pickiT?.deleteTemporaryFile()
    }

    override fun onBackPressed() {
        // Clears the temporary copy before leaving; onDestroy may try again afterwards.
        pickiT?.deleteTemporaryFile()
        super.onBackPressed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    /**
     * Request code 0, used both by startActivityForResult in showFileChooser and by the check in
     * onActivityResult.
     */
    private var FILE_SELECT_CODE = 0
    /**
     * Set by whichever pick button was pressed last and read in PickiTonCompleteListener to choose
     * the destination list; it stays set after the pick finishes.
     */
    private var fileType: String? = null
    private var attachmentsAdapter: AttachmentsAdapter? = null
    private val attachmentsList = ArrayList<Attachment>()
    private var videosAdapter: VideosAdapter? = null
    private val videosList = ArrayList<Attachment>()
    var _class: Class? = null
    var subject: IdName? = null
    var uri:Uri? = null
    var yearLevel: YearLevelResponse.Data? = null
    var groupId: Long? = null
    var class_group = 0
    var date:String? = null
    var periodId:Int? = null
    /**
     * Set true at the end of showOldData.
     */
    var oldDataFilled = false
    /**
     * True from the start in add mode; in edit mode it turns true on the first spinner callback
     * after oldDataFilled is set. While it is false, spinner callbacks keep selectedStudents
     * instead of resetting it.
     */
    var oldDataFiledFinished = false
    /**
     * Spinner position plus one: 1 hides the student list, while 2 and 3 show it and require a
     * selection. showOldData maps send_to ids 1 to 3 back onto positions 0 to 2.
     */
    var sendTo:Int = 1
    var studentAdapter: StudentsAdapter? = null
    private val studentsList = ArrayList<IdName>()
    /**
     * The same list object is handed to StudentsAdapter, and checkValidation reads the adapter's
     * copy back before sending.
     */
    var selectedStudents:MutableList<Long> = ArrayList()

    private var oldExtraResource: ExtraResourcesTeacherResponse.Data? = null

    /**
     * Tags compared against fileType; only their equality matters.
     */
    private var typeVideo = "typeVideo"
    private var typeFile = "typeFile"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_extra_resource)
        pickiT = PickiT(this,this,this)
        setStatusBarColor(R.color.white)

        //data input
        _class = intent?.extras?.getSerializable("class") as? Class
        groupId = intent?.extras?.getLong("groupId")
        // getLong returns 0 when the extra is missing, so a missing or zero group becomes null
        // before it is sent to the presenter.
        if(groupId == 0L) groupId = null
        class_group = intent?.extras?.getInt("class_group") ?: 0
        subject = intent?.extras?.getSerializable("subject") as? IdName
        date = intent?.extras?.getString("date")
        // When extras exist but "periodId" does not, getInt gives 0 rather than null.
        periodId = intent?.extras?.getInt("periodId")
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data

        // The layout manager and 20-unit grid decoration are applied in post, after the view has
        // been laid out.
        attachmentsRecyclerView?.post(Runnable {
            attachmentsRecyclerView?.layoutManager = LinearLayoutManager(this)
            attachmentsRecyclerView?.addItemDecoration(
                RecyclerViewItemDecoration(
                    20,
                    RecyclerViewItemDecoration.GRID
                )
            )
        })
        attachmentsAdapter = AttachmentsAdapter(this, attachmentsList, false)
        attachmentsRecyclerView?.adapter = attachmentsAdapter

        videosAdapter = VideosAdapter(this, videosList, false)
        videosRecyclerView?.adapter = videosAdapter

        videosRecyclerView?.post(Runnable {
            // one grid column for every 100dp of list width
            val recyclerViewItemWidth: Int = TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100.0f,
                    resources.displayMetrics
                ).toInt()

            // The width is only known after layout. For example, a 1080 px list at a density where
            // 100 dp is 300 px gives 1080 / 300 = 3 columns.
            val columnCount = (videosRecyclerView?.width ?: 0) / recyclerViewItemWidth

            Log.e("columnCount: ", "${videosRecyclerView?.width ?: 0} - $columnCount - $recyclerViewItemWidth")

            val gridLayoutManager = GridLayoutManager(
                this,
                columnCount
            )
            videosRecyclerView?.layoutManager = gridLayoutManager

            videosRecyclerView?.addItemDecoration(
                RecyclerViewItemDecoration(
                    20,
                    RecyclerViewItemDecoration.GRID
                )
            )
        })

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        studentsRecyclerView?.layoutManager = layoutManager

        // Receives the shared selectedStudents list and the initial sendTo of 1.
        studentAdapter = StudentsAdapter(this, studentsList,selectedStudents,sendTo,null)
        studentsRecyclerView?.adapter = studentAdapter

        // Any operation other than "add" is treated as an edit. In add mode the finished flag is
        // set at once, so every spinner change clears the selection.
        if(intent.extras?.getString("operation") == "add"){
            titleTV?.text = getString(R.string.add_extra_resources)
            oldDataFiledFinished = true
        }else{
            addBtn?.text = getString(R.string.save_extra_resources)
            titleTV?.text = getString(R.string.edit_extra_resources)
        }

        attachmentBtn?.setOnClickListener {
            fileType = typeFile
            // Either missing permission ends the click without opening the chooser, although
            // fileType has already been updated.
            if(!Util.checkReadPermission(this)) return@setOnClickListener
            if(!Util.checkWritePermission(this)) return@setOnClickListener

            showFileChooser("*/*")
        }

        videosBtn?.setOnClickListener {
            fileType = typeVideo
            if(!Util.checkReadPermission(this)) return@setOnClickListener
            if(!Util.checkWritePermission(this)) return@setOnClickListener

            showFileChooser("video/*")
        }

        // Hidden at first to match the spinner's default position 0.
        tv0?.visibility = View.GONE
        studentsRecyclerView?.visibility = View.GONE

        val sendToAdapter = ArrayAdapter(this, R.layout.drop_down_text, resources.getStringArray(R.array.sendToType))
        sendToSpinner?.adapter = sendToAdapter

        sendToSpinner?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                Log.e("position:", oldDataFilled.toString())

                // For example, position 1 gives sendTo 2 and shows the student list.
                sendTo = position+1
                if(position == 0) {
                    tv0?.visibility = View.GONE
                    studentsRecyclerView?.visibility = View.GONE
                }else {
                    tv0?.visibility = View.VISIBLE
                    studentsRecyclerView?.visibility = View.VISIBLE
                }

                // In edit mode, showOldData sets oldDataFilled before its setSelection callback
                // arrives. That first callback keeps the old ids and then marks loading finished,
                // so only later user changes start from an empty selection.
                if(oldDataFiledFinished) selectedStudents = ArrayList()
                if(studentAdapter != null){
                    // The adapter gets both the new mode and the possibly replaced list object, so
                    // it and the activity keep sharing one list.
                    studentAdapter?.sendTo = sendTo
                    studentAdapter?.selectedStudents = selectedStudents
                    studentAdapter?.notifyDataSetChanged()
                }
                if(oldDataFilled) oldDataFiledFinished = true
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }

        Log.e("Data input: ",_class.toString()+" - "+groupId)
        // The answer arrives in showStudents, which is what triggers showOldData in edit mode.
        presenter.getStudents(_class?.id,groupId)

        backBtn?.setOnClickListener {
            finish()
        }

        addBtn?.setOnClickListener {
            // Validation also copies the adapter's selected ids into selectedStudents, so the
            // request below sends what is checked on screen.
            if(!checkValidation()) return@setOnClickListener

            val operation = intent.extras?.getString("operation")

            if(operation == "add"){
                // A missing subject or period becomes 0, and missing adapter lists become empty
                // lists.
                presenter.addExtraResources(subject?.id?:0,_class?.id,groupId,periodId?:0,sendTo
                    ,hyperLinkET?.text.toString(),notesEt?.text.toString(),selectedStudents,((attachmentsAdapter?.attachmentsList ?: ArrayList()) as ArrayList<Attachment>),(videosAdapter?.videosList ?: ArrayList()))
            }else{
                // Sends the old resource's id, or 0 when no old resource was loaded.
                presenter.editExtraResources(oldExtraResource?.id?:0,subject?.id?:0,_class?.id,groupId,periodId?:0,sendTo
                    ,hyperLinkET?.text.toString(),notesEt?.text.toString(),selectedStudents,((attachmentsAdapter?.attachmentsList ?: ArrayList()) as ArrayList<Attachment>),(videosAdapter?.videosList ?: ArrayList()))
            }
        }

        noInternetBtn?.setOnClickListener {
            // Retries by finishing and restarting this activity with the same intent and extras.
            finish()
            startActivity(intent)
        }
    }

    private fun showOldData() {
        // Reads the resource passed in by the caller; its lists fill both the presenter and the
        // local adapters.
        oldExtraResource = intent?.extras?.getSerializable("extra_resource") as ExtraResourcesTeacherResponse.Data
        Log.e("oldExtraResource: ",oldExtraResource.toString())
        notesEt?.setText(oldExtraResource?.note)
        hyperLinkET?.setText(oldExtraResource?.hyper_link)
        if (oldExtraResource?.attachments?.isNullOrEmpty() == false) {
            // The presenter gets the old attachments separately from the adapter's list, which is
            // why the same items are also appended to attachmentsList.
            presenter.setOldAttachmentsList(oldExtraResource?.attachments!! as ArrayList<Attachment>)
            attachmentsList.addAll(oldExtraResource?.attachments ?: ArrayList())
            attachmentsAdapter?.notifyDataSetChanged()
        }
        if (oldExtraResource?.videos.isNullOrEmpty() == false) {
            presenter.setOldVideosList(oldExtraResource?.videos!!as ArrayList<Attachment>)
            videosList.addAll(oldExtraResource?.videos ?: ArrayList())
            videosAdapter?.notifyDataSetChanged()
        }

        if(oldExtraResource?.send_to != null) {
            Log.e("old send_to: ", oldExtraResource?.send_to.toString())
            // The id maps to spinner position id minus 1. Ids 2 and 3 also copy the old student
            // ids into selectedStudents; any other id leaves the spinner unchanged.
            when(oldExtraResource?.send_to?.id){
                1L -> sendToSpinner?.setSelection(0)
                2L -> {
                    sendToSpinner?.setSelection(1)
                    addOldStudents()
                }

                3L -> {
                    sendToSpinner?.setSelection(2)
                    addOldStudents()
                }
            }
        }

        oldDataFilled = true
        Log.e("old students: ",selectedStudents.toString())

        // Redraws the students so the old ids show as selected.
        studentAdapter?.notifyDataSetChanged()
    }

    private fun addOldStudents() {
        for (student in oldExtraResource?.students?: emptyList()){
            // A null student or student id is added as 0.
            selectedStudents.add( student?.id?:0L)
        }
    }

    fun checkValidation(): Boolean {
        Log.e("selectedStudents: ",studentAdapter?.selectedStudents.toString())

        // Replaces the activity's list with the adapter's, because the spinner callback may have
        // swapped one of them.
        selectedStudents = studentAdapter?.selectedStudents?: ArrayList()

        var valid = true

        // Targeted sending requires at least one student; for example, sendTo 2 with no checked
        // student marks tv0 and fails.
        if(sendTo != 1 && selectedStudents.isEmpty()){
            tv0?.error = getString(R.string.empty_field)
            valid = false
        }else tv0?.error = null

        // The link is optional, so only non-blank text is checked with Util.isValidUrl.
        if(!hyperLinkET?.text?.toString().isNullOrBlank() && !Util.isValidUrl(hyperLinkET?.text?.toString())) {
            hyperLinkET?.error = getString(R.string.insert_correct_link)
            valid = false
        }else hyperLinkET?.error = null

        if(!valid){
            Toast.makeText(this, getString(R.string.insert_correct_complete_data_continue), Toast.LENGTH_SHORT).show()
        }

        return valid

    }

    private fun showFileChooser(type:String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = type
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_file)),
                FILE_SELECT_CODE
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                this, getString(R.string.install_file_manager),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE,noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        // Hides the progress bar and content and shows the retry view, whose button restarts the
        // activity.
        Util.setViewVisibility(View.GONE,progressBar,containerLayout)
        Util.setViewVisibility(View.VISIBLE,noInternetView)
    }

    override fun showError() {
        Dialogs.showMsgDialog(this, getString(R.string.error_happened))
    }

    override fun showNoResult() {
    }

    override fun showAdd() {
        addBtn?.visibility = View.VISIBLE
    }

    override fun hideAdd() {
        addBtn?.visibility = View.GONE
    }

    override fun addExtraResourcesSuccess() {
        Toast.makeText(this, getString(R.string.completed_successfully), Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_SELECT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data?.data != null) {
                    // The Uri is kept in a field because PickiT reports back only a path, and the
                    // adapters need both the Uri and the File.
                    uri = data.data
                    pickiT?.getPath(data.data, Build.VERSION.SDK_INT)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun PickiTonUriReturned() {
        Log.e("PickiT: ","PickiTonUriReturned")
    }

    override fun PickiTonProgressUpdate(progress: Int) {
        Log.e("PickiT: ","PickiTonProgressUpdate")
    }

    override fun PickiTonStartListener() {
        Log.e("PickiT: ","PickiTonStartListener")
    }

    override fun PickiTonCompleteListener(
        path: String?,
        wasDriveFile: Boolean,
        wasUnknownProvider: Boolean,
        wasSuccessful: Boolean,
        Reason: String?
    ) {
        Log.e("PickiT: ","PickiTonCompleteListener::: $path")
        // An empty or null path adds nothing and only shows a dialog.
        if(path.isNullOrEmpty()) Dialogs.showMsgDialog(this,getString(R.string.cant_read_file))
        else {
            // Files picked with the attachment button go to the attachments adapter.
            if(!fileType.isNullOrEmpty() && fileType == typeFile)  attachmentsAdapter?.addAttachment(uri, File(path))
            else if(!fileType.isNullOrEmpty() && fileType == typeVideo) {
                val videoFile = File(path)
                // The limit is inclusive: a video of exactly TEACHER_MAX_VIDEO_SIZE_MB is
                // accepted, and a larger one shows a dialog naming the limit.
                if (videoFile.getSizeInMb() <= TEACHER_MAX_VIDEO_SIZE_MB) videosAdapter?.addVideo(uri, videoFile)
                else Dialogs.showMsgDialog(this,getString(R.string.max_video_size,TEACHER_MAX_VIDEO_SIZE_MB))
            }
        }
    }

    override fun showStudents(response: List<IdName>?) {
        if(!response.isNullOrEmpty()) {
            // Students are appended rather than replacing the list, so a second answer would add
            // duplicates.
            studentsList.addAll(response)

            // Old data is filled in only after the students have arrived, so the preselected ids
            // can be matched against a loaded list.
            if(intent.extras?.getString("operation") == "edit") showOldData()
            else  studentAdapter?.notifyDataSetChanged()
        } else if(intent.extras?.getString("operation") == "edit") showOldData()
    }
}
