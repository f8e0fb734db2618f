/*
 * Lets a teacher create or edit a lesson plan: title, objective, notes, a link, file attachments,
 * videos, and a list of rows that are either class entries (class, date, period) or student group
 * ids, chosen by class_group. onCreate reads the intent extras, sets up the three recycler views,
 * asks the presenter for classes or groups, then either seeds one row (add) or loads the old plan
 * (edit). The presenter answers through the AddPlanView callbacks, and AddPlanAdapter is built
 * with this activity's row lists, which are changed here and then refreshed with
 * notifyDataSetChanged. Picked files go through a system chooser, PickiT resolves them to a path,
 * and the result goes to the attachments or videos adapter. When editing class rows, periods are
 * fetched one row at a time and the adapter is built only after the last reply.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan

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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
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
import com.lorvatro.watanyeaschools.ui.common.models.Period
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.PlansResponse
import com.lorvatro.watanyeaschools.utils.Constant.Companion.TEACHER_MAX_VIDEO_SIZE_MB
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.getSizeInMb
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import java.io.File

/**
 * Implements PickiTCallbacks so that PickiT reports the resolved path of a picked file back to
 * this activity.
 */
class AddPlanActivity : BaseActivity<AddPlanPresenter>(), AddPlanView,
    PickiTCallbacks {

    /**
     * Row mode read from the extras. A value of 1 loads groups. Any other value loads classes, and
     * most branches below test for 0 to mean class rows.
     */
    var class_group: Int = 0
    var subject: IdName? = null
    /**
     * Read with getInt, which gives 0 when the key is absent, so it is non-null whenever extras
     * exist.
     */
    var periodId: Int? = null
    var date: String? = null
    var oldPlan: PlansResponse.Data? = null
    /**
     * Becomes true once the periods for the old plan's last class row have arrived. After that,
     * showClassPeriods only refreshes the adapter.
     */
    var oldPeriodsLoaded: Boolean = false
    var yearLevel: YearLevelResponse.Data? = null
    var data: MutableList<PlansResponse.Data> = ArrayList()
    var classesList: MutableList<IdName>? = ArrayList()
    var groupsList: MutableList<IdName> = ArrayList()
    /**
     * Holds the period list for each class row, at the same index as that row in
     * selectedClassData. deleteClassGroup and showClassPeriods keep the two lists aligned.
     */
    var periodsList: MutableList<List<Period>> = ArrayList()
    /**
     * One entry per class row. The last entry must have class, date and period all set before
     * another row can be added or the plan can be saved.
     */
    var selectedClassData: MutableList<AddPlanRequest.Data>? = ArrayList()
    /**
     * One group id per row, where 0 marks a row with no group chosen yet. In class mode, add seeds
     * a single 0 here as well.
     */
    var selectedGroups: MutableList<Long>? = ArrayList()
    var adapter: AddPlanAdapter? = null
    private var attachmentsList = ArrayList<Attachment>()
    private var videosList = ArrayList<Attachment>()
    var attachmentsAdapter: AttachmentsAdapter? = null
    private var videosAdapter: VideosAdapter? = null
    var pickiT: PickiT? = null
    var uri: Uri? = null
    /**
     * Request code shared by the file and video choosers. fileType, not the code, tells the result
     * which list the file belongs to.
     */
    private var FILE_SELECT_CODE: Int = 0
    private var fileType: String? = null
    /**
     * Marker values stored into fileType before a chooser opens, and compared again in
     * PickiTonCompleteListener.
     */
    private var typeVideo = "typeVideo"
    private var typeFile = "typeFile"

    /**
     * Saves the base URL preference under "CURRENT_BASE_URL" before the presenter is constructed,
     * so the value is stored before the presenter exists.
     */
    override fun instantiatePresenter(): AddPlanPresenter {
        SharedPreferenceHelper.saveValue(
            "CURRENT_BASE_URL",
            "https://portal.example/api/v1/"
        )
        return AddPlanPresenter(this)
    }


    /**
     * PickiT's temporary copy is deleted only when the activity is really finishing, not when it
     * is being recreated for a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
        if (!isChangingConfigurations) {
            pickiT?.deleteTemporaryFile()
        }
    }

    /**
     * Deletes the temporary copy before leaving. onDestroy will also try again later.
     */
    override fun onBackPressed() {
        pickiT?.deleteTemporaryFile()
        super.onBackPressed()
    }

    /**
     * Wraps the base context with the locale from Util.setLocale, so resources and strings resolve
     * in that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_lesson_plan_teacher)
        this.pickiT = PickiT(this, this, this)
        setStatusBarColor(this, R.color.white)
        // The !! throws if the activity was started with no extras. getInt returns 0 for a missing
        // key, which falls into class mode.
        class_group = intent?.extras?.getInt("class_group")!!
        // as? gives null for a missing or different type. Later subject?.id!! calls would then
        // throw.
        subject = intent?.extras?.getSerializable("subject") as? IdName
        date = intent?.extras?.getString("date")
        periodId = intent?.extras?.getInt("periodId")
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data

        // The layout manager and decoration are set in post, after the view has been laid out,
        // while the adapter is attached right away below.
        findViewById<RecyclerView>(R.id.attachmentsRecyclerView)?.post {
            findViewById<RecyclerView>(R.id.attachmentsRecyclerView)?.layoutManager =
                LinearLayoutManager(this)

            findViewById<RecyclerView>(R.id.attachmentsRecyclerView)?.addItemDecoration(
                RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.GRID)
            )
        }
        attachmentsAdapter = AttachmentsAdapter(this, attachmentsList, false)
        findViewById<RecyclerView>(R.id.attachmentsRecyclerView)?.adapter = attachmentsAdapter

        videosAdapter = VideosAdapter(this, videosList, false)
        findViewById<RecyclerView>(R.id.videosRecyclerView)?.adapter = videosAdapter

        // The video grid's column count depends on the measured width, so it can only be computed
        // after layout.
        findViewById<RecyclerView>(R.id.videosRecyclerView)?.post {
            val minItemWidth = 100
            val displayMetrics = resources.displayMetrics
            val minItemWidthPx =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minItemWidth.toFloat(), displayMetrics).toInt()
            val recyclerViewWidth = findViewById<RecyclerView>(R.id.videosRecyclerView)?.width ?: 0

            // Integer division of the width by 100dp in pixels. For example, 1080px at density 3
            // gives 1080 / 300 = 3 columns.
            val columnCount = recyclerViewWidth / minItemWidthPx
            Log.e("columnCount: ", "$recyclerViewWidth - $columnCount - $minItemWidthPx")
            val layoutManager = GridLayoutManager(this, columnCount)

            findViewById<RecyclerView>(R.id.videosRecyclerView)?.layoutManager = layoutManager

            findViewById<RecyclerView>(R.id.videosRecyclerView)?.addItemDecoration(
                RecyclerViewItemDecoration(20, RecyclerViewItemDecoration.GRID)
            )
        }

        // The class/group row list is a plain vertical list.
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            RecyclerViewItemDecoration(
                10,
                RecyclerViewItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
        // Group mode needs both the subject and year level ids from the extras (both use !!) to
        // fetch the teacher's groups.
        if (class_group == 1) {
            findViewById<Button>(R.id.addItemBtn)?.text = getString(R.string.add_group)
            presenter.getTeacherGroups(subject?.id!!, yearLevel?.id!!)
        } else {
            presenter.getTeacherClasses()
        }

        // String?.equals is null-safe, so a missing "operation" extra is false here and takes the
        // edit branch.
        if (intent?.extras?.getString("operation").equals("add")) {
            // In add mode the adapter exists from the start, and the showClasses and showGroups
            // replies only refresh it.
            initializeAdapter()

            findViewById<TextView>(R.id.titleTV)?.text = getString(R.string.add_lesson_plan)
            // Seeds exactly one row. In class mode it is filled from the class, date and periodId
            // extras. In group mode it uses the groupId extra, where getLong gives 0 when the key
            // is missing, leaving the row unfilled. Each list gets an entry in both modes, so
            // later last-element checks find something.
            if (class_group == 0) {
                var clas = intent?.extras?.getSerializable("class") as? Class
                selectedClassData?.add(AddPlanRequest.Data(clas?.id, date, periodId?.toLong()))
                selectedGroups?.add(0)
            } else {
                var groupId = intent?.extras?.getLong("groupId")
                selectedClassData?.add(AddPlanRequest.Data(null, null, null))
                selectedGroups?.add(groupId ?: 0)
            }

        } else {
            findViewById<MaterialButton>(R.id.addPlanBtn)?.text = getString(R.string.save_lesson_plan)
            findViewById<TextView>(R.id.titleTV)?.text = getString(R.string.edit_esson_plan)
            showOldData()
        }

        // fileType is set before the chooser opens so the PickiT callback knows where to send the
        // file. The chooser opens only when both permission checks return true.
        findViewById<MaterialButton>(R.id.attachmentBtn)?.setOnClickListener {
            fileType = typeFile
            if (Util.checkReadPermission(this) && Util.checkWritePermission(this))
                showFileChooser("*/*")
        }

        findViewById<MaterialButton>(R.id.videosBtn)?.setOnClickListener {
            fileType = typeVideo
            if (Util.checkReadPermission(this) && Util.checkWritePermission(this))
                showFileChooser("video/*")
        }


        // A new empty row is added only when the current last row is complete. In class mode that
        // means all three fields are non-null. In group mode it means the last id is not 0.
        // Otherwise a dialog asks the user to finish that row.
        findViewById<Button>(R.id.addItemBtn)?.setOnClickListener {
            if (class_group == 0) {
                if (selectedClassData!![selectedClassData!!.size - 1].lessonClass != null && selectedClassData!![selectedClassData!!.size - 1].lesson_date != null && selectedClassData!![selectedClassData!!.size - 1].lesson_period_id != null) {
                    selectedClassData?.add(
                        AddPlanRequest.Data(
                            null,
                            null,
                            null
                        )
                    )
                    adapter?.notifyDataSetChanged()
                } else
                    Dialogs.showMsgDialog(this, getString(R.string.complete_last_class_data_first))
            } else {
                if (0L != selectedGroups!![selectedGroups!!.size - 1]) {
                    selectedGroups?.add(0)
                    adapter?.notifyDataSetChanged()
                } else {
                    Dialogs.showMsgDialog(this, getString(R.string.complete_last_group_data_first))
                }
            }

        }

        // Sends addPlan or editPlan depending on "operation". Class mode passes selectedClassData
        // with null groups, and group mode passes the reverse. Both modes need subject, periodId
        // and date to be non-null (each uses !!), and edit also needs oldPlan's id.
        findViewById<MaterialButton>(R.id.addPlanBtn)?.setOnClickListener {
            if (checkValidation()) {
                if (intent.extras?.getString("operation").equals("add")) {
                    if (class_group == 0)
                        presenter.addPlan(
                            subject?.id!!,
                            periodId!!,
                            date!!,
                            findViewById<EditText>(R.id.titleET)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.objectiveEt)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.notesEt)?.text?.toString(),
                            findViewById<EditText>(R.id.hyperLinkET)?.text?.toString(),
                            (attachmentsAdapter?.attachmentsList ?: ArrayList()) as ArrayList<Attachment>,
                            videosAdapter?.videosList ?: ArrayList(),
                            selectedClassData,
                            null
                        )
                    else
                        presenter.addPlan(
                            subject?.id!!,
                            periodId!!,
                            date!!,
                            findViewById<EditText>(R.id.titleET)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.objectiveEt)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.notesEt)?.text?.toString(),
                            findViewById<EditText>(R.id.hyperLinkET)?.text?.toString(),
                            (attachmentsAdapter?.attachmentsList ?: ArrayList()) as ArrayList<Attachment>,
                            videosAdapter?.videosList ?: ArrayList(),
                            null,
                            selectedGroups
                        )
                } else {
                    // The edit path passes the same arguments as add, plus the id of the plan
                    // being edited.
                    if (class_group == 0) {
                        presenter.editPlan(
                            oldPlan?.id!!,
                            subject?.id!!,
                            periodId!!,
                            date!!,
                            findViewById<EditText>(R.id.titleET)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.objectiveEt)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.notesEt)?.text?.toString(),
                            findViewById<EditText>(R.id.hyperLinkET)?.text?.toString(),
                            (attachmentsAdapter?.attachmentsList ?: ArrayList()) as ArrayList<Attachment>,
                            videosAdapter?.videosList ?: ArrayList(),
                            selectedClassData,
                            null
                        )
                    } else {
                        presenter.editPlan(
                            oldPlan?.id!!,
                            subject?.id!!,
                            periodId!!,
                            date!!,
                            findViewById<EditText>(R.id.titleET)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.objectiveEt)?.text?.toString() ?: "",
                            findViewById<EditText>(R.id.notesEt)?.text?.toString(),
                            findViewById<EditText>(R.id.hyperLinkET)?.text?.toString(),
                            (attachmentsAdapter?.attachmentsList ?: ArrayList()) as ArrayList<Attachment>,
                            videosAdapter?.videosList ?: ArrayList(),
                            null,
                            selectedGroups
                        )
                    }
                }
            }
        }

        // Closes the screen. Any temporary file is then cleaned up by onDestroy.
        findViewById<ImageButton>(R.id.backBtn)?.setOnClickListener {
            this.finish()
        }
        // Retries every load by finishing and relaunching with the same intent and extras.
        findViewById<Button>(R.id.noInternetBtn)?.setOnClickListener {
            finish()
            startActivity(intent)
        }
    }

    /**
     * An index past the end is ignored, and the last row is kept (a second tap on a delete button
     * that is not rebound yet would otherwise empty the list).
     */
    fun deleteClassGroup(index: Int) {
        if (class_group == 0) {
            if (index < (selectedClassData?.size ?: 0) && (selectedClassData?.size ?: 0) > 1) {
                selectedClassData?.removeAt(index)
                // The guard is needed because periods may not have arrived yet for the deleted
                // row. Removing at the same index keeps periodsList aligned with
                // selectedClassData.
                if (index < periodsList.size) periodsList.removeAt(index)
                adapter?.notifyDataSetChanged()
            }
        } else {
            if (index < (selectedGroups?.size ?: 0) && (selectedGroups?.size ?: 0) > 1) {
                selectedGroups?.removeAt(index)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs every check without stopping early, so all error markers appear at once. For example,
     * an empty title plus an incomplete last class row sets both errors, shows one toast and
     * returns false.
     */
    private fun checkValidation(): Boolean {
        var status = true
        if (findViewById<EditText>(R.id.titleET)?.text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.titleET)?.error = getString(R.string.empty_field)
            status = false
        } else
            findViewById<EditText>(R.id.titleET)?.error = null

        if (findViewById<EditText>(R.id.objectiveEt)?.text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.objectiveEt)?.error = getString(R.string.empty_field)
            status = false
        } else
            findViewById<EditText>(R.id.objectiveEt)?.error = null

        if (class_group == 0) {
            // Only the last row is checked here. recyclerET serves only as the place to show the
            // row error.
            if (selectedClassData!![selectedClassData!!.size - 1].lessonClass != null && selectedClassData!![selectedClassData!!.size - 1].lesson_date != null && selectedClassData!![selectedClassData!!.size - 1].lesson_period_id != null)
                findViewById<EditText>(R.id.recyclerET)?.error = null
            else {
                findViewById<EditText>(R.id.recyclerET)?.error =
                    getString(R.string.insert_complete_data_classes)
                status = false
            }
        } else {
            if (0L != selectedGroups!![selectedGroups!!.size - 1])
                findViewById<EditText>(R.id.recyclerET)?.error = null
            else {
                findViewById<EditText>(R.id.recyclerET)?.error =
                    getString(R.string.insert_complete_data_group)
                status = false
            }
        }
        if (!status)
            Toast.makeText(
                this,
                getString(R.string.insert_correct_complete_data_continue),
                Toast.LENGTH_SHORT
            ).show()

        return status


    }

    /**
     * Uses a hard cast, so the "plan" extra must be present in edit mode. The text fields are
     * filled from it first, then the lists.
     */
    private fun showOldData() {
        oldPlan = intent?.extras?.getSerializable("plan") as PlansResponse.Data

        findViewById<EditText>(R.id.titleET)?.setText(oldPlan?.title)
        findViewById<EditText>(R.id.objectiveEt)?.setText(oldPlan?.objective)
        findViewById<EditText>(R.id.notesEt)?.setText(oldPlan?.note)
        findViewById<EditText>(R.id.hyperLinkET)?.setText(oldPlan?.hyper_link)

        if (!oldPlan?.attachments.isNullOrEmpty()) {
            // The old attachments go both to the presenter and into the list shown by the
            // attachments adapter.
            presenter.setOldAttachmentsList(oldPlan?.attachments as ArrayList<Attachment>)
            attachmentsList.addAll(oldPlan?.attachments ?: ArrayList())
            attachmentsAdapter?.notifyDataSetChanged()
        }

        if (!oldPlan?.videos.isNullOrEmpty()) {
            presenter.setOldVideosList(oldPlan?.videos as ArrayList<Attachment>)
            videosList.addAll(oldPlan?.videos ?: ArrayList())
            videosAdapter?.notifyDataSetChanged()
        }

        // Class mode starts the chained period loading at row 0. Group mode only copies the old
        // group ids, and its adapter is built when showGroups arrives.
        if (class_group == 0) {
            Log.e("oldPlan.classes: ", oldPlan!!.classes.toString())
            loadClassPeriod(0)
        } else {
            for (group in oldPlan?.studentsGroups!!) {
                selectedGroups?.add(group.id!!)

            }

        }


    }

    /**
     * Hides the retry view whenever a new load starts.
     */
    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, findViewById(R.id.noInternetView))
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    /**
     * Hides the content and progress bar and shows only the retry view, whose button relaunches
     * the screen.
     */
    override fun showNetworkFailure() {
        Util.setViewVisibility(
            View.GONE,
            findViewById(R.id.recyclerView),
            findViewById(R.id.progressBar),
            findViewById(R.id.containerLayout)
        )
        Util.setViewVisibility(View.VISIBLE, findViewById(R.id.noInternetView))
    }

    override fun showError() {
        Dialogs.showMsgDialog(this, getString(R.string.error_happened))
    }

    override fun showNoResult() {
    }

    /**
     * Shows or hides the save button as the presenter directs.
     */
    override fun showAdd() {
        findViewById<MaterialButton>(R.id.addPlanBtn)?.visibility = View.VISIBLE
    }

    override fun hideAdd() {
        findViewById<MaterialButton>(R.id.addPlanBtn)?.visibility = View.GONE
    }

    /**
     * Appends to the list object the adapter receives. It refreshes only in add mode, because in
     * edit mode the adapter may not exist yet and will read the filled list when it is built.
     */
    override fun showClasses(response: List<IdName>) {
        Util.setViewVisibility(View.VISIBLE, findViewById(R.id.recyclerView))
        classesList!!.addAll(response)
        if (intent.extras?.getString("operation").equals("add")) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * In edit mode the adapter is created here, so it is first built after the group list has been
     * filled.
     */
    override fun showGroups(response: List<IdName>) {
        Util.setViewVisibility(View.VISIBLE, findViewById(R.id.recyclerView))
        if (class_group == 1) {
            groupsList.addAll(response)
            if (intent.extras?.getString("operation").equals("add")) {
                adapter?.notifyDataSetChanged()
            } else {
                initializeAdapter()
            }
        }
    }

    /**
     * Puts the reply at its row index, replacing any earlier list there. For example, with 2
     * entries, position 1 replaces index 1 and position 2 appends.
     */
    override fun showClassPeriods(response: List<Period>, position: Int) {
        if (class_group == 0) {
            if (position <= periodsList.size - 1)
                periodsList.removeAt(position)
            periodsList.add(position, response)
            Log.e("periodsList: ", periodsList.toString())
            // When editing, the old plan's classes are loaded one after another before the adapter is built
            if (intent.extras?.getString("operation")
                    .equals("edit") && !oldPeriodsLoaded
            ) {
                // Each old row is requested only after the previous reply arrives, so replies come
                // in order. With 3 old classes, the reply for 0 loads row 1, the reply for 1 loads
                // row 2, and the reply for 2 sets the flag and builds the adapter.
                if (position < oldPlan!!.classes!!.size - 1) {
                    loadClassPeriod(position + 1)
                } else if (oldPlan!!.classes!!.size - 1 == position) {
                    oldPeriodsLoaded = true
                    initializeAdapter()
                }
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Adds old class row `index` to selectedClassData, then requests its periods with the same
     * index. The response then lands at the matching position in periodsList.
     */
    private fun loadClassPeriod(index: Int) {
        if (selectedClassData != null) {
            selectedClassData!!.add(
                AddPlanRequest.Data(
                    oldPlan!!.classes!![index].lessonClass?.id,
                    oldPlan!!.classes!![index].lesson_date,
                    oldPlan!!.classes!![index].lesson_period_id?.id
                )
            )
        }

        // Sends the row index along so the reply can be stored at the same position. The old row
        // must have a class id and date, and subject must be set (all use !!).
        presenter.getTeacherClassPeriods(
            oldPlan!!.classes!![index].lessonClass?.id!!,
            oldPlan!!.classes!![index].lesson_date!!,
            subject?.id!!,
            index
        )

        Log.e(
            "classess: $index",
            " " + oldPlan!!.classes!![index].lessonClass?.id + ",\n" +
                    "                    " + oldPlan!!.classes!![index].lesson_date + ",\n" +
                    "                    " + subject?.id + ",\n" +
                    "                    " + index
        )
    }


    /**
     * Builds a new adapter from the activity's own list objects, which this activity keeps
     * changing before calling notifyDataSetChanged. Each call replaces any earlier adapter.
     */
    private fun initializeAdapter() {
        adapter = AddPlanAdapter(
            this,
            class_group,
            classesList!!,
            groupsList,
            periodsList,
            presenter,
            subject?.id!!,
            selectedClassData,
            selectedGroups
        )
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choices to content that can be opened,
     * filtered by the given MIME type. If no app can handle it, a toast suggests installing a file
     * manager.
     */
    private fun showFileChooser(fileType: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = fileType
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        try {
            startActivityForResult(
                Intent.createChooser(
                    intent,
                    this.getString(R.string.select_file)
                ), FILE_SELECT_CODE
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                this,
                this.getString(R.string.install_file_manager),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Keeps the chosen Uri for the adapters and asks PickiT to resolve it to a file path. The
     * answer comes back in PickiTonCompleteListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            if (data?.data != null) {
                uri = data.data
                pickiT?.getPath(data.data, Build.VERSION.SDK_INT)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the resolved file to the list that matches fileType, together with the Uri from the
     * last pick. An empty path shows a cannot-read dialog instead.
     */
    override fun PickiTonCompleteListener(
        path: String?,
        wasDriveFile: Boolean,
        wasUnknownProvider: Boolean,
        wasSuccessful: Boolean,
        message: String?
    ) {
        Log.e("PickiT: ", "PickiTonCompleteListener::: ${path.toString()}")
        if (path.isNullOrEmpty()) {
            Dialogs.showMsgDialog(this, getString(R.string.cant_read_file))
        } else {
            if (!fileType.isNullOrEmpty() && fileType == typeFile) {
                attachmentsAdapter?.addAttachment(uri, File(path))
            } else if (!fileType.isNullOrEmpty() && fileType == typeVideo) {
                val file = File(path)
                // The test is <=, so a video whose size exactly equals TEACHER_MAX_VIDEO_SIZE_MB
                // is still accepted. Larger ones show a dialog with the limit.
                if (file.getSizeInMb() <= TEACHER_MAX_VIDEO_SIZE_MB) {
                    videosAdapter?.addVideo(uri, file)
                } else {
                    Dialogs.showMsgDialog(this, getString(R.string.max_video_size, TEACHER_MAX_VIDEO_SIZE_MB))
                }

            }
        }
    }

    /**
     * The remaining PickiT callbacks only log. No progress is shown to the user.
     */
    override fun PickiTonStartListener() {
        Log.e("PickiT: ", "PickiTonStartListener")
    }

    override fun PickiTonProgressUpdate(progress: Int) {
        Log.e("PickiT: ", "PickiTonProgressUpdate")
    }

    override fun PickiTonUriReturned() {
        Log.e("PickiT: ", "PickiTonUriReturned")
    }

    /**
     * After a successful add or edit, shows a toast and closes, returning to the screen that
     * opened this one.
     */
    override fun addPlanSuccess() {
        Toast.makeText(this, getString(R.string.completed_successfully), Toast.LENGTH_SHORT).show()
        finish()
    }

}
