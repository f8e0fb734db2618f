package com.lorvatro.watanyeaschools.base;

import android.content.Context;

/**
 * Base view of every screen. Written in Java so that presenters may call both view.context and
 * view.getContext().
 */
public interface BaseView {
    Context getContext();

    void showProgressbar();

    void hideProgressbar();
}
