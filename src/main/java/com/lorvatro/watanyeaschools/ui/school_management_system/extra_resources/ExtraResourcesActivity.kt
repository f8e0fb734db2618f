/*
 * Screen that lists one student's extra resources page by page, filtered by subject and date, and
 * plays the first video of a chosen resource. On create it asks the presenter for subjects, and
 * showSubjects then requests the first page. Each showResult appends to dataList and refreshes the
 * adapter. The scroll listener requests the next page while lastPage exceeds page, isLoading
 * blocks overlapping requests, and pageFailed rolls page back. Filter and video events arrive over
 * EventBus on the main thread: a filter resets paging and the list, and a video event opens either
 * the YouTube player or a VideoView.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseYouTubeActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.event_bus.ExtraResourceEventBus
import com.lorvatro.watanyeaschools.ui.common.event_bus.SubjectDateEventBus
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.Util
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Locale

class ExtraResourcesActivity : BaseYouTubeActivity<ExtraResourcesPresenter>(), ExtraResourcesView, YouTubePlayer.OnInitializedListener {
    var layoutManager: LinearLayoutManager? = null
    var adapter: ExtraResourcesAdapter? = null
    private val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private var dialog: Dialog? = null
    /**
     * filterDate and selectedSubjectId stay null until a filter is applied and are passed to every
     * page request, so later pages keep the filter.
     */
    private var filterDate: String? = null
    private var selectedDateMonth: String? = null
    private var selectedSubjectId: Long? = null
    /**
     * Filled by showSubjects and handed to the filter dialog; it is null until the subjects
     * arrive.
     */
    private var subjectsList: MutableList<IdName>? = null
    private var isFilter = false
    private var studentId: Long? = null
    var dataList: MutableList<ExtraResourcesResponse.Data> = mutableListOf()
    /**
     * page is the highest page requested so far, starting at 1; lastPage comes from the last
     * response, and more pages are loaded only while lastPage > page.
     */
    var page = 1
    var lastPage = 1
    var video_url: String? = null
    /**
     * Starts true so the scroll listener does nothing until the first page has arrived.
     */
    var isLoading = true

    override fun instantiatePresenter(): ExtraResourcesPresenter {
        return ExtraResourcesPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Resources for this screen are resolved from the context returned by Util.setLocale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_header_video)
        // Registration must come before any event can be delivered, and is matched by unregister
        // in onDestroy.
        EventBus.getDefault().register(this)

        val headerTV = findViewById<TextView>(R.id.headerTV)
        headerTV.text = resources.getString(R.string.extra_resources)

        // A one-column grid; the same manager is kept in the field so the scroll listener can read
        // its counts.
        layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        adapter = ExtraResourcesAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // If the intent or its extras are null, studentId is null and the !! below throws; a
        // missing key in present extras yields 0.
        studentId = intent?.extras?.getLong("STUDENT_ID")
        // Only subjects are fetched here; the first resources page is requested from showSubjects
        // once they arrive.
        presenter.getSubjects(studentId!!)
        findViewById<ImageButton>(R.id.filterBtn).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.filterBtn).setOnClickListener {
            val title = getString(R.string.filter_extrra_resources)
            // subjectsList may still be null if showSubjects has not run yet.
            Dialogs.showFilterDialog(this, title, subjectsList)

        }
        findViewById<ImageButton>(R.id.backBtn).setOnClickListener {
           finish()
        }

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun showProgressbar() {
        Util.setViewVisibility(View.GONE, findViewById<View>(R.id.noResultView))
        val progressBar = findViewById<ConstraintLayout>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        val progressBar = findViewById<ConstraintLayout>(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, findViewById<RecyclerView>(R.id.recyclerView), findViewById<ConstraintLayout>(R.id.progressBar))
        Util.setViewVisibility(View.VISIBLE, findViewById<View>(R.id.noResultView))
        val noTV = findViewById<TextView>(R.id.noResultMsg)
        noTV.text = getString(R.string.no_content_msg)

    }

    /**
     * Because the first page request starts here, the list loads only after subjects succeed; on
     * the first call the filter fields are still null and page is 1.
     */
    override fun showSubjects(response: MutableList<IdName>) {
        subjectsList = response
        isLoading = true
        presenter.getExtraResources(studentId!!, selectedSubjectId, filterDate, page)
        Log.e("showSubjects: ", response.toString())

    }

    /**
     * Pages are appended: a page 1 of 10 items followed by a page 2 of 10 shows 20. Clearing
     * isLoading lets the scroll listener ask for the next page.
     */
    override fun showResult(response: MutableList<ExtraResourcesResponse.Data>, last: Int) {
        Util.setViewVisibility(View.GONE, findViewById<View>(R.id.noResultView), findViewById<ConstraintLayout>(R.id.progressBar))
        Util.setViewVisibility(View.VISIBLE, findViewById<RecyclerView>(R.id.recyclerView))
        lastPage = last
        isLoading = false
        dataList.addAll(response)
        if (dataList.isNotEmpty()) {
            adapter?.data = dataList
            adapter?.notifyDataSetChanged()
        } else showNoResult()
    }

    /**
     * Page 1 is never decremented; a failed page 3 sets page back to 2, so the next end-of-list
     * check asks for 3 again.
     */
    override fun pageFailed() {
        // The page that failed is asked again at the next scroll to the end.
        if (page > 1) page--
        isLoading = false
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        // wasRestored true skips cueing, so a restored player keeps its state.
        if (player == null) return
        if (!wasRestored) {
            // loadVideo() will auto play video
            // Use cueVideo() method, if you don't want to play it automatically
            Log.e("Youtube: ", video_url)
            // When Util.getYouTubeId returns null, the whole URL is passed as the video id.
            player.cueVideo(Util.getYouTubeId(video_url!!) ?: video_url!!)
        }

    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        Log.e("Youtube: ", "Failed to initialize.")

    }

    /**
     * obj.position is used as an index into dataList, so it must refer to an item currently in the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleVideoEvent(obj: ExtraResourceEventBus) {
        Log.e("EventBus_Extra: ", obj.position.toString())
        handleVideo(obj.position)

    }

    private fun handleVideo(index: Int) {
        findViewById<View>(R.id.videoLayout).visibility = View.VISIBLE
        // The close listener is set again on every open; it stops only the VideoView, while the
        // YouTube player is just hidden with the layout.
        findViewById<ImageButton>(R.id.closeVideoBtn).setOnClickListener {
            findViewById<View>(R.id.videoLayout).visibility = View.GONE
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        // Only the first video of the resource is played; videos must be non-null and non-empty,
        // or this line throws.
        video_url = dataList[index].videos!![0].url
        // YouTube URLs (youtube.com, youtu.be) go to the YouTube player. Any other URL is streamed
        // by the VideoView.
        if (video_url!!.contains("youtube.com") || video_url!!.contains("youtu.be")) {
            findViewById<VideoView>(R.id.videoView).visibility = View.GONE
            findViewById<YouTubePlayerView>(R.id.youTubePlayerView).visibility = View.VISIBLE
            // The player reports back through onInitializationSuccess, which reads video_url, so
            // video_url must already be set when this is called.
            findViewById<YouTubePlayerView>(R.id.youTubePlayerView).initialize(getString(R.string.API_KEY), this)
        } else {

            findViewById<YouTubePlayerView>(R.id.youTubePlayerView).visibility = View.GONE
            findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
            // The MediaController gives the VideoView playback controls anchored to it; start()
            // then begins streaming the URI.
            val mediaController = MediaController(this)
            mediaController.setAnchorView(findViewById<VideoView>(R.id.videoView))
            findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
            findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(video_url))
            findViewById<VideoView>(R.id.videoView).start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleFilter(obj: SubjectDateEventBus) {
        // Paging restarts from page 1, so the first response after the filter sets lastPage
        // afresh.
        isFilter = true
        page = 1
        lastPage = 1
        // keep the filter so that following pages are loaded with it
        selectedSubjectId = obj.selectedSubjectId
        filterDate = obj.filterDate
        // A new list is created and handed to the adapter, so the activity and adapter share it
        // and showResult appends filtered pages to an empty list.
        dataList = mutableListOf()
        adapter?.data = dataList
        adapter?.notifyDataSetChanged()
        presenter.getExtraResources(studentId!!, obj.selectedSubjectId, obj.filterDate, page)
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {


        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) {
                return
            }
            // visibleItemCount + first visible position >= total means the last item is on screen:
            // with 5 visible, first at 15 and 20 in total, 20 >= 20 triggers a load.
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems: Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                // End has been reached
                Log.e("Scroll", lastPage.toString())
                // With page 2 and lastPage 3, page 3 is requested; at page 3 nothing more is asked
                // for.
                if (lastPage > page) {
                    // isLoading is set before the request so further scroll events cannot start a
                    // second load of the same page.
                    page++
                    isLoading = true
                    presenter.getExtraResources(studentId!!, selectedSubjectId, filterDate, page)

                }

            }
        }

    }

}
