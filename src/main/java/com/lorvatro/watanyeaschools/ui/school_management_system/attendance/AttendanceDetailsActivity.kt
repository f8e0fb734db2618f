/*
 * Shows one absence record passed in through the launching intent's extras under the "item" key,
 * filling a card with its period, subject, teacher, room and attendance status. attachBaseContext
 * applies the locale before any view exists, so every getString call in onCreate resolves in that
 * locale. onCreate reads the record once and sets each view in turn, hiding the room and status
 * views when their data is null.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.utils.Util

import kotlinx.android.synthetic.main.activity_attendance_details.*

class AttendanceDetailsActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the locale from Util, so resource strings fetched later
        // follow it.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_details)
        headerTV.text=getString(R.string.absence_details)
        backBtn.setOnClickListener {
            finish()
        }

        // The cast uses as, so a missing extra or an object of another type throws here when the
        // screen opens.
        val item=intent?.extras?.getSerializable("item") as AttendanceResponse.Data

        Log.e("item: ",item.toString())

        // Period id 1 shows as "AM" and other ids one less, as in the list; a missing period shows
        // as "-1".
        if (item.period?.id==1L){
            periodTV.text="AM"
        }else {
            periodTV.text = (item.period?.id?.minus(1L) ?: -1L).toString()
        }
        // Runs after either branch, so the label is always appended; for example, id 3 becomes "2
        // " followed by the period string.
        periodTV.text= periodTV.text.toString()+" "+getString(R.string.period)
        // Concatenation writes a null subject or teacher name as the text null after the label.
        subjectTV.text=getString(R.string.subject)+": "+item.subject?.name
        teacherTV.text=getString(R.string.teacher)+": "+item.teacher?.name
        if (item.classRome!=null){
            roomTV.visibility=View.VISIBLE
            roomTV.text=getString(R.string.room)+": "+ item.classRome?.name
        }else{
            roomTV.visibility=View.GONE
        }
        // The card is always white; only the status badge below changes colour.
        cardView.setCardBackgroundColor(ContextCompat.getColor(this@AttendanceDetailsActivity,R.color.white))

        if (item.attendance!=null){
         // Any code id other than 1, including a null code, gets red styling and the code name
         // followed by the code type name, or "others" when no type is set. Id 1 gets green
         // styling and the name alone.
         if (item.attendance?.attendanceCode?.id!=1L){
             attendantTV.background =
                 ContextCompat.getDrawable(this@AttendanceDetailsActivity, R.drawable.rounded_red)

             attendantTV.setTextColor(
                 ContextCompat.getColor(
                     this@AttendanceDetailsActivity,
                     R.color.red_black
                 )
             )
             attendantTV.text=item.attendance?.attendanceCode?.name
             if (item.attendance?.attendanceCodeType!=null){
                 attendantTV.text=attendantTV.text.toString()+": "+item.attendance?.attendanceCodeType?.name

             }else{
                 attendantTV.text=attendantTV.text.toString()+": "+getString(R.string.others)
             }
         }else{
             attendantTV.text=item.attendance?.attendanceCode?.name
             attendantTV.background =
                 ContextCompat.getDrawable(this@AttendanceDetailsActivity, R.drawable.rounded_corner_green)

             attendantTV.setTextColor(
                 ContextCompat.getColor(
                     this@AttendanceDetailsActivity,
                     R.color.colorPrimary
                 )
             )
         }
        }else{
            attendantTV.visibility=View.GONE
        }
        // These free-text fields are set only when non-null; otherwise the layout's own text
        // stays.
        if (item.attendance?.description!=null){
        descriptionTV.text=item.attendance?.description

        }
        if (item.attendance?.recomdations!=null){
            recomdationTV.text=item.attendance?.recomdations

        }
        if (item.attendance?.actions!=null){
            actionTV.text=item.attendance?.actions

        }

    }
}
