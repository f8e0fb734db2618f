/*
 * Repeats one icon count times. Count 3 gives three identical rows, not tied to any list. The icon
 * picks which ImageView shows: mark loads into imageMark and cer into imageCer, with the other
 * view hidden. Tapping a row opens the certificate's url in a browser, and only for cer rows.
 */
package com.lorvatro.watanyeaschools.ui.common.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

class ImageIconAdapter(
    val context: Context,
    val icon: Int,
    private val count: Int,
    private val appreciationCertificate: Attachment?,

    ) : RecyclerView.Adapter<ImageIconAdapter.CustomHolder>() {


    override fun getItemCount(): Int {
        return count
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.image_view, viewGroup, false)
        return CustomHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item: View = holder.itemView
        Log.e("item: ", position.toString())

        // An icon that is neither mark nor cer loads nothing and leaves both views as inflated.
        if (icon == R.drawable.mark) {
            loadImageWithGlide(context, item.findViewById(R.id.imageMark), icon)
            item.findViewById<ImageView>(R.id.imageCer)?.visibility = View.GONE
        } else if (icon == R.drawable.cer) {
            loadImageWithGlide(context, item.findViewById(R.id.imageCer), icon)
            item.findViewById<ImageView>(R.id.imageMark)?.visibility = View.GONE

        }


        // Every row gets a listener, but it acts only when the icon is cer, a certificate was
        // given and its url is not blank.
        item.setOnClickListener {
            if (icon == R.drawable.cer) {
                if (appreciationCertificate != null) {
                    val url = appreciationCertificate.url

                    if (!url.isNullOrBlank()) {

                        // Uses the same rule as the attachments list. "cert/x.pdf" is appended to
                        // the storage base, while any url containing an http or https scheme is
                        // used unchanged.
                        val link = if (url.contains("https://")) {
                            url

                        } else if (url.contains("http://")) {
                            url
                        } else {
                            "https://sms.schoolhost.example/storage/$url"

                        }

                        Util.openInBrowser(context, link)
                    }

                }
            }
        }

    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
