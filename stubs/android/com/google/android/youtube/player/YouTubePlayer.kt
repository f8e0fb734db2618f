/*
 * Stand-in for the YouTube Android Player API (a jar no registry serves): only what the app
 * calls. The player does not stream; it shows the id of the video it was given.
 */
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

open class YouTubeBaseActivity : Activity()

enum class YouTubeInitializationResult { SUCCESS, INTERNAL_ERROR }

interface YouTubePlayer {
    /** The video id (not its URL) to show. */
    fun cueVideo(videoId: String)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }
}

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {

    private val screen = TextView(context).also { addView(it) }

    /** The id of the video last cued, or null. */
    var videoId: String? = null
        private set

    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        if (developerKey.isBlank()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INTERNAL_ERROR)
            return
        }
        listener.onInitializationSuccess(this, object : YouTubePlayer {
            override fun cueVideo(videoId: String) {
                this@YouTubePlayerView.videoId = videoId
                screen.text = videoId
            }
        }, false)
    }
}
