/*
 * Four overloads load an image into an ImageView with Glide, by URL string or drawable resource
 * id, with or without RequestOptions. Each does nothing when the context or view is null. A
 * missing source loads the placeholder directly. Otherwise the source loads, showing the
 * placeholder while pending and an error drawable on failure.
 */
package com.lorvatro.watanyeaschools.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.watanyeaschools.R

fun loadImageWithGlide(context: Context?, view: ImageView?, imageUrl: String?, placeholder: Int? = null) {
    if (context != null && view != null) {

        if (imageUrl == null || imageUrl.isBlank())
            // A blank URL such as " " is treated like null.
            Glide.with(context).load(placeholder ?: R.drawable.app_icon).into(view)
        else
            Glide.with(context).load(imageUrl).placeholder(placeholder ?: R.drawable.app_icon).error(
            placeholder ?: R.drawable.alerts
            ).into(view)
    }
}

fun loadImageWithGlide(context: Context?, view: ImageView?, imageUrl: String?, requestOptions: RequestOptions, placeholder: Int? = null) {
    if (context != null && view != null) {

        if (imageUrl == null || imageUrl.isBlank())
            Glide.with(context).load(placeholder ?: R.drawable.app_icon).into(view)
        else
            Glide.with(context).load(imageUrl).apply(requestOptions).placeholder(placeholder ?: R.drawable.app_icon).error(
            placeholder ?: R.drawable.alerts
            ).into(view)
    }
}

/**
 * This overload takes a resource id instead of a URL. Only null counts as missing, so there is no
 * blank check.
 */
fun loadImageWithGlide(context: Context?, view: ImageView?, imageId: Int?, placeholder: Int? = null) {
    if (context != null && view != null) {
        if (imageId == null)
            Glide.with(context).load(placeholder ?: R.drawable.app_icon).into(view)
        else
            Glide.with(context).load(imageId).placeholder(placeholder ?: R.drawable.app_icon).error(
                placeholder ?: R.drawable.alerts
            ).into(view)
    }
}

fun loadImageWithGlide(context: Context?, view: ImageView?, imageId: Int?, requestOptions: RequestOptions, placeholder: Int? = null) {
    if (context != null && view != null) {
        // This does the same as the URL version with options, but for a resource id.
        if (imageId == null)
            Glide.with(context).load(placeholder ?: R.drawable.app_icon).into(view)
        else
            Glide.with(context).load(imageId).apply(requestOptions).placeholder(placeholder ?: R.drawable.app_icon).error(
                placeholder ?: R.drawable.alerts
            ).into(view)
    }
}
