/*
 * Same pairing of screen and typed presenter as BaseActivity, built on YouTubeBaseActivity instead
 * of AppCompatActivity; getContext returns the activity, and presenter exists only after
 * onCreate's super call.
 */
package com.lorvatro.watanyeaschools.base

import android.content.Context
import android.os.Bundle
import com.google.android.youtube.player.YouTubeBaseActivity

/**
 * BaseActivity for screens that hold a YouTubePlayerView, which needs a YouTubeBaseActivity.
 */
abstract class BaseYouTubeActivity<P : BasePresenter<BaseView?>> : YouTubeBaseActivity(), BaseView {
    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = instantiatePresenter()
    }

    protected abstract fun instantiatePresenter(): P

    override fun getContext(): Context = this
}
