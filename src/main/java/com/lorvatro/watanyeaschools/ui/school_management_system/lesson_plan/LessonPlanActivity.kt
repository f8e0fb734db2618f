/*
 * Shows a paged list of lesson plans for one student, with a subject and date filter and an inline
 * player for a plan's first video. Loading starts in onCreate by asking the presenter for
 * subjects. showSubjects then requests page 1, and showResult appends each returned page to
 * dataList, which the adapter shares. The scroll listener asks for the next page at the end of the
 * list, and page, lastPage and isLoading keep these requests one at a time. Filter and video
 * choices arrive as EventBus events, so the activity registers in onCreate and unregisters in
 * onDestroy.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.MediaController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseYouTubeActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.event_bus.LessonPlanEventBus
import com.lorvatro.watanyeaschools.ui.common.event_bus.SubjectDateEventBus
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.Util
import kotlinx.android.synthetic.main.activity_list_header_video.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LessonPlanActivity : BaseYouTubeActivity<LessonPlanPresenter>(), LessonPlanView, YouTubePlayer.OnInitializedListener {
    /**
     * Read from the STUDENT_ID extra, and passed to every presenter request.
     */
    private var studentId: Long? = null
    var layoutManager: GridLayoutManager? = null
    var adapter: LessonPlanAdapter? = null
    private var subjectsList: List<IdName>? = null
    private var selectedSubjectId: Long? = null
    private var filterDate: String? = null
    private var isFilter: Boolean = false
    /**
     * Kept in a field because onInitializationSuccess runs later, from the YouTube player
     * callback, and reads it there.
     */
    var video_url : String? = null

    /**
     * page is the last page requested and lastPage is the count from the last result. For example,
     * with lastPage 3, reaching the end on page 1 requests page 2, and on page 3 nothing more is
     * requested.
     */
    var page = 1
    var lastPage = 1
    /**
     * Starts true so that scrolling cannot request a page before the first result arrives.
     */
    var isLoading = true
    /**
     * The adapter is given this same list, so new rows appear by appending here and calling
     * notifyDataSetChanged.
     */
    var dataList: MutableList<LessonPlanResponse.Data> = mutableListOf()


    override fun instantiatePresenter(): LessonPlanPresenter {
        // Writes the base URL preference, then builds the presenter with this activity as its
        // view.
        SharedPreferenceHelper.saveValue(
            "CURRENT_BASE_URL",
            "https://api.district.example/api/v1/"
        )

        return LessonPlanPresenter(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this)
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the context with Util.setLocale, so that resources such as the header string
        // resolve in that locale.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header_video)
        EventBus.getDefault().register(this)


        headerTV.text = resources.getString(R.string.lesson_plan)

        // A one-column grid lays rows out as a single list. As a LinearLayoutManager subclass, it
        // also fits the cast in the scroll listener.
        layoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = layoutManager

        adapter = LessonPlanAdapter(this, dataList)
        recyclerView.adapter = adapter

        isLoading = true
        // If the extras lack the key, getLong returns 0.
        studentId = intent?.extras?.getLong("STUDENT_ID")
        // Subjects are fetched first. Lesson plans are requested only once the subjects arrive, in
        // showSubjects.
        presenter.getSubjects(studentId!!)

        filterBtn.visibility = View.VISIBLE
        filterBtn.setOnClickListener {
            val title = getString(R.string.filter_lesson_plan)
            Dialogs.showFilterDialog(this, title, subjectsList)
        }

        backBtn.setOnClickListener { finish() }
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)

    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, noResultView)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg.text = getString(R.string.no_content_msg)
    }

    override fun showSubjects(response: List<IdName>) {
        subjectsList = response // used by the filter dialog
        // Requests the first page. selectedSubjectId and filterDate are still null unless a filter
        // event came first.
        presenter.getLessonPlans(studentId!!, selectedSubjectId, filterDate, page)
        Log.e("showSubjects: ", response.toString())
    }

    override fun showResult(response: List<LessonPlanResponse.Data>, last: Int) {
        Util.setViewVisibility(View.GONE, noResultView, progressBar)
        Util.setViewVisibility(View.VISIBLE, recyclerView)
        lastPage = last
        isLoading = false
        dataList.addAll(response)
        // dataList accumulates across pages, so the no-result view shows only when nothing has
        // loaded since the last filter reset.
        if(dataList.isNotEmpty()){
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        }
        else{
            showNoResult()
        }

    }

    override fun pageFailed() {
        // The page that failed is asked again at the next scroll to the end.
        if (page > 1) page--
        isLoading = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleFilter(obj: SubjectDateEventBus) {
        // Resets paging and swaps in a new empty list. The adapter is pointed at the new list
        // because it still held the old one.
        isFilter = true
        page = 1
        lastPage = 1
        dataList = mutableListOf()
        adapter?.data = dataList
        adapter?.notifyDataSetChanged()
        // keep the filter so that further pages are loaded with it
        selectedSubjectId = obj.selectedSubjectId
        filterDate = obj.filterDate
        presenter.getLessonPlans(studentId!!, selectedSubjectId, filterDate, page)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleVideoEvent(obj: LessonPlanEventBus ) {
        Log.e("EventBus_Extra: ", obj.position.toString())
        // position indexes dataList as it is currently loaded.
        handleVideo(obj.position)
    }

    private fun handleVideo(position: Int) {
        videoLayout.visibility = View.VISIBLE
        // Set again on every call. Closing hides the panel and stops only the VideoView.
        closeVideoBtn.setOnClickListener{
            videoLayout.visibility = View.GONE
            videoView.stopPlayback()
        }

        video_url = dataList[position].videos!![0].url!! // only the first video is played
        // URLs containing either YouTube host go to the YouTube player view. Any other URL plays
        // in the VideoView.
        if(video_url!!.contains("youtube.com") || video_url!!.contains("youtu.be"))
        {
            videoView.visibility = View.GONE
            youTubePlayerView.visibility = View.VISIBLE
            // Initialization completes asynchronously, and the video is handled in
            // onInitializationSuccess.
            youTubePlayerView.initialize(getString(R.string.API_KEY), this)
        }
        else{
            youTubePlayerView.visibility = View.GONE
            videoView.visibility = View.VISIBLE
            val mediaController = MediaController(this)
            mediaController.setAnchorView(videoView)
            videoView.setMediaController(mediaController)
            videoView.setVideoURI(Uri.parse(video_url))
            videoView.start()
        }

    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        if (player == null) return
        // A restored player is left as it was. Otherwise the video is cued, which loads it without
        // starting playback, and the full URL is used when Util.getYouTubeId returns null.
        if (!wasRestored) {
            Log.e("Youtube: ", video_url)
            player.cueVideo(Util.getYouTubeId(video_url!!) ?: video_url!!)
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        result: YouTubeInitializationResult?
    ) {
        // The failure is only logged, and the player view stays visible.
        Log.e("Youtube: ", "Failed to initialize.")
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // This flag blocks further requests while a page is loading. It is cleared in
            // showResult, or in pageFailed, which lets the next scroll ask for a failed page again.
            if (!isLoading) {
                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                // childCount is the number of rows on screen and this is the index of the first
                // one. For example, 5 visible from index 15 with 20 items gives 20 >= 20, so the
                // end has been reached.
                val pastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                if (visibleItemCount + pastVisibleItem >= totalItemCount) {
                    Log.e("Scroll", lastPage.toString())
                    // The next page is requested only when the last result reported more pages
                    // than have been requested.
                    if (lastPage > page) {
                        page += 1
                        isLoading = true
                        presenter.getLessonPlans(
                            studentId!!,
                            selectedSubjectId,
                            filterDate,
                            page
                        )
                    }
                }
            }
        }
    }
}
