/*
 * Lists days as a single-choice list, showing each day's name in the app's language and marking
 * the chosen day with a colour and a dot. Tapping a row stores its id in selectedDayId and redraws
 * every row. It then posts a DaysEventBus carrying the id and position on the default EventBus for
 * subscribers elsewhere.
 */
package com.lorvatro.watanyeaschools.ui.common.adapters

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.event_bus.DaysEventBus
import com.lorvatro.watanyeaschools.ui.common.models.DaysResponse
import com.lorvatro.watanyeaschools.utils.Util
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class DaysAdapter(
    val context: Activity,
    val data: List<DaysResponse.Days.Day>,
    val isFilter: Boolean,

    var selectedDayId: Int?
) :
    RecyclerView.Adapter<DaysAdapter.CustomHolder>() {

    /**
     * Day.name is parsed as an English weekday and formatted again in the Util.getLocale()
     * language. Parsing "Monday" gives a Monday date, which formatterLocale prints as that
     * locale's name for Monday. A name that is not an English weekday makes parse throw
     * ParseException.
     */
    var formatterEn: SimpleDateFormat? = SimpleDateFormat("EEEE", Locale.ENGLISH)

    var formatterLocale: SimpleDateFormat? = SimpleDateFormat("EEEE", Locale(Util.getLocale()))

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.days_list_item, viewGroup, false)
        return CustomHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item: View = holder.itemView


        Log.e("item $position: ", data[position].toString())
        formatterLocale?.apply {
            this.format(formatterEn?.parse(data[position].name))
        }

        item.findViewById<TextView>(R.id.titleTV).text =
            formatterLocale?.format(formatterEn?.parse(data[position].name))


        // Both branches set the colour and the dot, so a recycled row never keeps an old
        // highlight. A null selectedDayId highlights no row.
        if (selectedDayId != null && selectedDayId == data[position].id) {
            item.findViewById<TextView>(R.id.titleTV).setTextColor(
                ContextCompat.getColor(context, R.color.colorPrimary)
            )
            item.findViewById<ImageView>(R.id.circleGreen).visibility = View.VISIBLE

        } else {
            item.findViewById<TextView>(R.id.titleTV).setTextColor(
                ContextCompat.getColor(context, R.color.black)
            )

            item.findViewById<ImageView>(R.id.circleGreen).visibility = View.GONE
        }

        item.setOnClickListener {
            // The whole list is redrawn so the old selection loses its highlight before the event
            // is posted.
            selectedDayId = data[position].id

            notifyDataSetChanged()
            EventBus.getDefault().post(DaysEventBus(data[position].id, position))
        }


    }


    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
