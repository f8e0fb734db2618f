/*
 * Base for AppCompat screens that pairs each one with a typed presenter and answers
 * BaseView.getContext with the activity itself.
 */
package com.lorvatro.watanyeaschools.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity: builds the screen's presenter before the subclass uses it.
 */
abstract class BaseActivity<P : BasePresenter<BaseView?>> : AppCompatActivity(), BaseView {
    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // presenter is lateinit, so reading it before this line, for example from a field
        // initializer, throws.
        presenter = instantiatePresenter()
    }

    protected abstract fun instantiatePresenter(): P

    override fun getContext(): Context = this
}
