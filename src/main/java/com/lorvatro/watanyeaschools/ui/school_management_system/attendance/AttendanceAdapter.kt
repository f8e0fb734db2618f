/*
 * Shows each attendance record as a card in a RecyclerView, sorting the records by period id once
 * when the adapter is built. onBindViewHolder fills in the period, subject, teacher, time range,
 * filter date and room. It then turns the attendance code into a label through getAttendName and a
 * color set through handleColorChange. Buttons on the card open a meeting link in a browser, or
 * AttendanceDetailsActivity for a record with an added note. Every row shares the same data list
 * and filterDate.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.utils.Util
import kotlinx.android.synthetic.main.attendance_list_item2.view.*

class AttendanceAdapter(
    val context: Activity,
    var data: MutableList<AttendanceResponse.Data>,
    var filterDate: String?
) :
    RecyclerView.Adapter<AttendanceAdapter.CustomHolder>() {

    // Local status keys that only handleColorChange compares; they are not the server's attendance
    // codes.
    val attend = 1
    val absent = 2
    val notRegistered = 3

    // Sorts the passed list in place, so the caller's list is reordered too; null period ids sort
    // first. A list later assigned to data is not sorted.
    init {
        if (data.size > 1)
            data.sortBy { it.period?.id }
    }

    override fun getItemCount() = data.size

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view: View = layoutInflater.inflate(
            R.layout.attendance_list_item2,
            viewGroup, false
        )
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        val item = data[position]
        // Period id 1 shows as "AM"; other ids show one less, so id 3 displays "2"; a missing period
        // shows as "-1", as in AttendanceDetailsActivity.
        if (item.period?.id != 1L) {
            itemView.periodValueTV.text = (item.period?.id?.minus(1L) ?: -1L).toString()
        } else {
            itemView.periodValueTV.text = "AM"
        }
        // Puts the localized period word on a second line under the number or "AM".
        itemView.periodValueTV.text = "${itemView.periodValueTV.text}\n${context.getString(R.string.period)}"
        itemView.subjectTV.text = "${context.getString(R.string.subject)}: ${item.subject?.name}"
        itemView.teacherTV.text = "${context.getString(R.string.teacher)}: ${item.teacher?.name}"
        itemView.dateBtn.text = "${item.from} - ${item.to}"
        // Every row shows the same filterDate; a null value leaves the field empty.
        itemView.tv_date.text = filterDate
        if (item.classRome != null) {
            itemView.roomTV.visibility = View.VISIBLE
            itemView.roomTV.text = "${context.resources.getString(R.string.room)}: ${item.classRome?.name}"
        } else {
            itemView.roomTV.visibility = View.GONE
        }
        // periodTV is hidden on every row.
        itemView.periodTV.visibility = View.GONE

        if (item.attendance != null) {
            itemView.attendantTV.visibility = View.VISIBLE
            // A missing code becomes 0, so getAttendName gives an empty label while the absent
            // colors still apply. Any code other than 1, such as 3 (late), also takes the absent
            // colors.
            val code = item.attendance?.attendanceCode?.id ?: 0L
            if (code != 1L) {
                itemView.attendantTV.text = getAttendName(code)
                handleColorChange(itemView, absent)
            } else {
                itemView.attendantTV.text = getAttendName(code)
                handleColorChange(itemView, attend)
            }
        } else {
            itemView.attendantTV.visibility = View.GONE
            handleColorChange(itemView, notRegistered)
        }

        val addedNote = item.attendance?.added_note
        // The nurse button shows only when added_note is exactly 1; null or any other value hides
        // it.
        itemView.nurseBtn.visibility = VISIBLE.takeIf { addedNote == 1 } ?: GONE

        // The stored user is read on each bind. The join button appears only for user type 2 with
        // a non-blank meeting link, and the safe calls skip the button when the row has none.
        val userData = SharedPreferenceHelper.getUserData()
        val type = userData?.user?.type
        if (type == 2 && !item.meeting.isNullOrBlank()) {
            itemView.joinMeetingBtn?.visibility = VISIBLE
            itemView.joinMeetingBtn?.setOnClickListener {
                Util.openInBrowser(context, item.meeting)
            }
        } else {
            itemView.joinMeetingBtn?.visibility = GONE
        }

        // The click re-checks added_note and reads data[position] at click time, using the
        // position captured at bind.
        itemView.nurseBtn.setOnClickListener {
            if (item.attendance?.added_note == 1) {
                context.startActivity(Intent(context, AttendanceDetailsActivity::class.java).apply {
                    putExtra("item", this@AttendanceAdapter.data[position])
                })
            }
        }
    }

    // Codes 1 to 5 map to localized labels; any other code gives an empty string.
    private fun getAttendName(code: Long) = when (code) {
        1L -> context.getString(R.string.present)
        2L -> context.getString(R.string.absent)
        3L -> context.getString(R.string.late)
        4L -> context.getString(R.string.absent_with_execuse)
        5L -> context.getString(R.string.leaving_early)
        else -> ""
    }

    private fun handleColorChange(view: View, status: Int) {
        // attend gives the primary color on a green background with a green drawable, and absent
        // gives red. notRegistered gets gray colors but still the red rounded drawable, because
        // bgRes only checks for attend.
        val colorRes = R.color.colorPrimary.takeIf { status == attend } ?: (R.color.red_black.takeIf { status == absent } ?: R.color.gray_dark)
        val colorBgRes = R.color.green_bkg.takeIf { status == attend } ?: (R.color.red_absent_bkg.takeIf { status == absent } ?: R.color.gray_shadow)
        val bgRes = R.drawable.rounded_corner_green.takeIf { status == attend } ?: R.drawable.rounded_red
        val mainColor = ContextCompat.getColor(context, colorRes)
        val color = ColorStateList.valueOf(mainColor)
        // The chosen tint is applied to the date button's icon and text, the arrow and the
        // attendance label, and the card takes the background color.
        view.dateBtn.iconTint = color
        view.dateBtn.setTextColor(mainColor)
        view.cardView.setCardBackgroundColor(ContextCompat.getColor(context, colorBgRes))
        ImageViewCompat.setImageTintList(view.arrow, color)
        view.attendantTV.background = ContextCompat.getDrawable(context, bgRes)
        view.attendantTV.setTextColor(mainColor)
    }
}
