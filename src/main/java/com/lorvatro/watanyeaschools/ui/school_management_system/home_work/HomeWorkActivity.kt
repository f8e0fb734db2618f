/*
 * Shows a student's homework as a paged list and lets the user attach a file to one homework item.
 * Subjects load first, and their arrival triggers the first homework page. Further pages are
 * requested by the scroll listener, and a filter event from the filter dialog clears the list and
 * starts again at page one. An upload event records the row, opens a file chooser, and resolves
 * the picked URI to a path through PickiT. After a size check and a confirm dialog the file goes
 * to the presenter, and on success the current page is fetched again so the row refreshes in
 * place.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.home_work

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.event_bus.SubjectDateEventBus
import com.lorvatro.watanyeaschools.ui.common.event_bus.UploadFileEventBus
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.Constant
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.getSizeInMb

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeWorkActivity : BaseActivity<HomeWorkPresenter>(), HomeWorkView, PickiTCallbacks {

    override fun instantiatePresenter(): HomeWorkPresenter {
        return HomeWorkPresenter(this)
    }

    /**
     * The adapter holds the same list object as dataList, and showResult reassigns it because
     * HandleFilter swaps in a new list.
     */
    var adapter: HomeWorkAdapter? = null
    private var studentId: Long? = null
    private var isFilter: Boolean = false
    private var selectedSubjectId: Long? = null
    private var filterDate: String? = null

    /**
     * Starts true so the scroll listener cannot request page two before the first page has
     * arrived.
     */
    var isLoading: Boolean = true
    var layoutManager: LinearLayoutManager? = null

    /**
     * Updated from each response; the scroll listener asks for another page only while lastPage is
     * greater than page.
     */
    var lastPage: Int = 1
    var page: Int = 1

    var dataList: MutableList<HomeWorkResponse.Data> = mutableListOf()
    private var subjectsList: List<IdName>? = null

    /**
     * Position of the row whose upload is in progress. It picks the homework id sent with the file
     * and the row scrolled back to after the reload, and it is reset to 0 whenever a new page is
     * requested.
     */
    var selectedHomeWorkIndex: Int = 0

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        presenter.onViewDestroyed()
        // A configuration change keeps PickiT's temporary copy, so a file being resolved across a
        // rotation is not deleted.
        if (!isChangingConfigurations)
            pickiT?.deleteTemporaryFile()
        super.onDestroy()
    }

    override fun onBackPressed() {
        pickiT?.deleteTemporaryFile()
        super.onBackPressed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header)
        EventBus.getDefault().register(this)
        this.findViewById<TextView>(R.id.headerTV)?.text = resources.getString(R.string.home_work)

        layoutManager = GridLayoutManager(this, 1)
        this.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager


        adapter = HomeWorkAdapter(this, dataList)
        this.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        isLoading = true
        // Bundle.getLong returns 0 when the key is absent, so studentId is null only when the
        // intent has no extras at all.
        studentId = intent?.extras?.getLong("STUDENT_ID")

        // Homework is not requested here; showSubjects starts page one once the subject list
        // exists.
        presenter.getSubjects(studentId!!)

        this.findViewById<ImageButton>(R.id.filterBtn)?.visibility = View.VISIBLE

        this.findViewById<ImageButton>(R.id.filterBtn)?.setOnClickListener {
            val title = getString(R.string.filter_homeWork)
            // subjectsList is still null if the subjects response has not arrived.
            Dialogs.showFilterDialog(this, title, subjectsList)
        }


        this.findViewById<ImageButton>(R.id.backBtn)?.setOnClickListener { finish() }
        this.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(recyclerViewOnScrollListener)

        pickiT = PickiT(this, this, this)
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, findViewById<View>(R.id.noResultView))
        this.findViewById<ConstraintLayout>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        this.findViewById<ConstraintLayout>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, findViewById<RecyclerView>(R.id.recyclerView),
                findViewById<ConstraintLayout>(R.id.progressBar))
        Util.setViewVisibility(View.VISIBLE, findViewById<View>(R.id.noResultView))
        this.findViewById<TextView>(R.id.noResultMsg)?.text = getString(R.string.no_content_msg)
    }

    override fun showSubjects(response: List<IdName>) {
        subjectsList = response
        // Uses the current filter and page, which are still null, null and 1 on the first call.
        presenter.getHomeWork(studentId
                ?: 0, selectedSubjectId, filterDate, page)
        Log.e("showSubjects: ", response.toString())

    }

    override fun showResult(response: List<HomeWorkResponse.Data>, last: Int) {
        Util.setViewVisibility(View.GONE, findViewById<View>(R.id.noResultView),
                findViewById<ConstraintLayout>(R.id.progressBar))
        Util.setViewVisibility(View.VISIBLE, findViewById<RecyclerView>(R.id.recyclerView))

        // A page's rows are appended; rows already shown (a page reloaded after an upload) are
        // replaced in place.
        lastPage = last
        // Worked example: with rows for ids 1 and 2 shown and a response of ids 2 and 3, row 2 is
        // overwritten and 3 is appended, giving 1, 2, 3.
        response.forEach { d -> dataList.indexOfFirst { it.id == d.id }.let { i -> if (i < 0) dataList.add(d) else dataList[i] = d } }
        isLoading = false

        if (dataList.isNotEmpty()) {
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        } else {
            showNoResult()
        }

        // Index 0 never scrolls, and paging resets the index to 0, so only a reload after an
        // upload jumps back to the uploaded row.
        if (selectedHomeWorkIndex > 0) {
            layoutManager?.scrollToPositionWithOffset(selectedHomeWorkIndex, 0)
        }

    }


    /**
     * Worked example: if the request for page 3 fails, page drops to 2, so the next scroll to the
     * end asks for page 3 again.
     */
    override fun pageFailed() {
        // The page that failed is asked again at the next scroll to the end.
        if (page > 1) page--
        isLoading = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleFilter(obj: SubjectDateEventBus) {
        // Page numbers restart because a filtered result has its own page count.
        isFilter = true
        page = 1
        lastPage = 1
        // A new list is created rather than cleared, so the merge in showResult starts empty.
        dataList = mutableListOf()
        adapter?.data = dataList
        adapter?.notifyDataSetChanged()
        selectedSubjectId = obj.selectedSubjectId
        filterDate = obj.filterDate
        presenter.getHomeWork(studentId!!, obj.selectedSubjectId, obj.filterDate, page)
    }

    // Requests the next page once the list is scrolled to its end
    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // This blocks duplicate requests while a page is loading. showResult or pageFailed
            // clears the flag.
            if (isLoading) return

            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager)
                    .findFirstVisibleItemPosition()
            // Worked example: with 5 children on screen, the first visible at position 15 and 20
            // items, 5 + 15 >= 20 counts as reaching the end.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                Log.e("Scroll", lastPage.toString())
                if (lastPage > page) {
                    page++
                    isLoading = true
                    selectedHomeWorkIndex = 0
                    presenter.getHomeWork(studentId!!, selectedSubjectId, filterDate, page)

                }
            }
        }
    }

    /**
     * Request code matched in onActivityResult to recognise the chooser's result.
     */
    private val FILE_SELECT_CODE = 100
    /**
     * Kept alongside the resolved File because the upload call needs both.
     */
    private var fileUri: Uri? = null
    private var file: File? = null
    private var pickiT: PickiT? = null

    private fun showFileChooser() {
        // Any MIME type is offered, and CATEGORY_OPENABLE limits results to content that can be
        // opened as a stream.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        try {
            startActivityForResult(
                    Intent.createChooser(
                            intent,
                            getString(R.string.select_file)
                    ), FILE_SELECT_CODE
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.install_file_manager),
                    Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            FILE_SELECT_CODE -> if (resultCode == RESULT_OK) {
                if (data?.data != null) {
                    fileUri = data.data
                    // PickiT turns the content URI into a file path and reports it later through
                    // PickiTonCompleteListener.
                    pickiT?.getPath(data.data, Build.VERSION.SDK_INT)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun PickiTonUriReturned() {
        Log.e("PickiT: ", "PickiTonUriReturned")
    }

    override fun PickiTonProgressUpdate(progress: Int) {
        Log.e("PickiT: ", "PickiTonProgressUpdate")

    }

    override fun PickiTonStartListener() {
        Log.e("PickiT: ", "PickiTonStartListener")

    }

    /**
     * A null or empty path means the URI could not be resolved, so the user is told the file is
     * unreadable. Otherwise the file's size in MB is compared with the constant limit before the
     * confirm dialog opens.
     */
    override fun PickiTonCompleteListener(path: String?, wasDriveFile: Boolean, wasUnknownProvider: Boolean, wasSuccessful: Boolean, Reason: String?) {
        Log.e("PickiT: ", "PickiTonCompleteListener::: $path")
        if (path == null || path.isEmpty()) {
            Dialogs.showMsgDialog(this, getString(R.string.cant_read_file))
        } else {
            file = File(path)
            val fileSizeInMb = file?.getSizeInMb()
            // Files larger than 250 MB are rejected
            if (fileSizeInMb!! <= Constant.PARENT_STUDENT_MAX_VIDEO_SIZE_MB)
                openUpLoadDialog(file?.name, File(path))
            else
                Dialogs.showMsgDialog(this, getString(R.string.max_file_size, Constant.PARENT_STUDENT_MAX_VIDEO_SIZE_MB))
        }
    }

    /**
     * Raised from a list row; a null position falls back to the first row. The chooser opens only
     * when both the read and the write permission checks pass, and nothing else happens here
     * otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun UploadFile(obj: UploadFileEventBus) {
        Log.e(" view.uploadBtn", "activity")
        selectedHomeWorkIndex = obj.position ?: 0
        if (Util.checkReadPermission(this) && Util.checkWritePermission(this)) {
            Log.e(" view.uploadBtn", "2")
            showFileChooser()
        }
    }

    /**
     * Confirm dialog for a picked file. Send dismisses it and uploads only when both the file and
     * its URI are known, using the id of the row at selectedHomeWorkIndex, or 0 when that id is
     * null.
     */
    private fun openUpLoadDialog(fileName: String?, file: File?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_upload_file)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        dialog.findViewById<ImageButton>(R.id.closeBtn)?.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.fileName)?.text = fileName
        dialog.findViewById<MaterialButton>(R.id.sendFileBtn)?.setOnClickListener {
            dialog.dismiss()
            if (file != null && fileUri != null)
                presenter.uploadHomework(dataList[selectedHomeWorkIndex].id
                        ?: 0, selectedHomeWorkIndex, file, fileUri)
        }

        // Applied after show so the window fills the screen width and wraps its content height.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(Gravity.CENTER)


    }

    /**
     * Refetches the most recently requested page. The merge in showResult updates existing rows in
     * place, and selectedHomeWorkIndex scrolls the list back to the uploaded row.
     */
    override fun uploadHomeworkSuccess(attachment: Attachment, position: Int) {
        presenter.getHomeWork(studentId!!, selectedSubjectId, filterDate, page)
    }

}
