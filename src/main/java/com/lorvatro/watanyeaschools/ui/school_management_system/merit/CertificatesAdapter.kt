/*
 * Shows certificate attachments as rows, each with its date, and a tap opens the certificate's url
 * in the browser. A null list counts as empty, so there are no rows.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.utils.Util

class CertificatesAdapter(val context: Context, private val appreciationCertificates: List<Attachment>?) :
    RecyclerView.Adapter<CertificatesAdapter.CustomHolder>() {

    /**
     * A null list gives zero rows, so RecyclerView never asks to bind a row for it.
     */
    override fun getItemCount(): Int = appreciationCertificates?.size ?: 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        // The parent is passed only for layout params, and the row is not attached; RecyclerView
        // attaches it itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_certificate, viewGroup, false)
        return CustomHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView

        // Binding skips a position outside the list and leaves the row as it was inflated or
        // recycled.
        if (appreciationCertificates != null && position < appreciationCertificates.size) {
            val currentCertificate = appreciationCertificates[position]
            itemView.findViewById<AppCompatTextView>(R.id.tv_certificate_date)
                ?.text = currentCertificate.date

            // A click opens the certificate in the browser only when its url has non-whitespace
            // text. A null or blank url removes the listener a recycled row may still hold.
            if (!currentCertificate.url.isNullOrBlank()) {
                itemView.setOnClickListener {
                    Util.openInBrowser(context, currentCertificate.url)
                }
            } else itemView.setOnClickListener(null)
        }
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
