/*
 * Shows one announcement image full screen: the URL arrives in the "news_Image" extra that the
 * announcements adapter sets, Glide loads it when present, and the close icon finishes the
 * activity.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

class FullImageActivity : AppCompatActivity() {
    var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)

        imageUrl = intent?.extras?.getString("news_Image")
        // A missing or empty extra skips loading, so the image view keeps whatever the layout
        // defines.
        if (!imageUrl.isNullOrEmpty())
            loadImageWithGlide(this, findViewById(R.id.img), imageUrl)

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { finish() }
    }
}
