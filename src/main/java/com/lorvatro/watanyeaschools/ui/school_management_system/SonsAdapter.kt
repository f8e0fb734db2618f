/*
 * Shows the parent's children as a selectable list, each row with a localized first name and a
 * year level and class line, and broadcasts which child was picked. selectedIndex is the only
 * state: onBindViewHolder highlights the row at that index. A tap updates selectedIndex, redraws
 * every row and posts a SonsEventBus carrying the new index on the default EventBus.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.event_bus.SonsEventBus
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.loadImageWithGlide

import kotlinx.android.synthetic.main.sons_list_item.view.*

import org.greenrobot.eventbus.EventBus

class SonsAdapter(val context: Activity, val data: List<UserResponse.Student>) :
    RecyclerView.Adapter<SonsAdapter.CustomHolder>() {

    /**
     * Starts at 0, so the first child appears selected before any tap.
     */
    private var selectedIndex: Int = 0

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): CustomHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.sons_list_item, viewGroup, false)
        return CustomHolder(v)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val view = holder.itemView
        Log.e("item: ", position.toString())
        loadImageWithGlide(context, view.img, R.drawable.profile)
        // Uses the English first name when the locale is "en" in any letter case, and the Arabic
        // first name otherwise.
        view.titleTV.text =
            if (Util.getLocale().equals("en", true)) data[position].first_name_en else data[position].first_name_ar

        var yearLevel: String? = ""
        // Joins the year level and class names and skips blank or missing parts: "Grade 5" and "A"
        // give "Grade 5 / A", only "A" gives "A", and neither gives an empty line.
        if (data[position].yearLevel?.name.isNullOrBlank() && data[position]._class?.name.isNullOrBlank()) {
            yearLevel = ""
        } else if (data[position].yearLevel?.name.isNullOrBlank()) {
            yearLevel = data[position]._class?.name
        }  else if (data[position]._class?.name.isNullOrBlank()) {
            yearLevel = data[position].yearLevel?.name
        } else {
            yearLevel = "${data[position].yearLevel?.name} / ${data[position]._class?.name}"
        }

        view.yearLevelTV.text = "$yearLevel"
        // The selected row gets the pink bottom line at full opacity, while other rows lose the
        // background and fade to half opacity; both cases are set on every bind because holders
        // are reused.
        if (position == selectedIndex) {
            view.containerView.background =
                ContextCompat.getDrawable(context, R.drawable.line_bottom_pink)
            view.containerView.alpha = 1f
        } else {
            view.containerView.background = null
            view.containerView.alpha = 0.5f
        }

        // The position is captured at bind time. notifyDataSetChanged rebinds all rows, so both
        // the previously selected row and the newly selected row update their highlight.
        view.setOnClickListener {
            selectedIndex = position
            this.notifyDataSetChanged()
            EventBus.getDefault().post(SonsEventBus(selectedIndex))
        }

    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
