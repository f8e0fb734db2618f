/*
 * Builds and shows the app's modal dialogs from static calls: plain messages, a permission
 * explanation, an offline notice, server error bodies, a yes/no confirmation, a subject-and-date
 * filter and an attachments list. Each one except the date picker is a new Dialog with no title
 * bar and a transparent window background, filled from a layout and then sized through its window
 * after show(). The two error helpers read an OkHttp ResponseBody, pick text out of its JSON and
 * hand it to showMsgDialog. The filter dialog passes itself to showDatePicker, which writes the
 * picked date into its date button, and reports the final choice by posting a SubjectDateEventBus
 * event rather than returning it.
 */
package com.lorvatro.watanyeaschools.components

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.adapters.AttachmentsAdapter
import com.lorvatro.watanyeaschools.ui.common.event_bus.SubjectDateEventBus
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.getCurrentDate
import com.lorvatro.watanyeaschools.utils.getDate
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds only companion functions, so callers use Dialogs.showX(...) without creating an instance;
 * no dialog or state is kept between calls.
 */
class Dialogs {
    companion object {
        /**
         * The single button is relabelled to the agree string; tapping it dismisses the dialog and
         * then asks for permission with request code code, so the result reaches the Activity's
         * permission callback under that code. context must be an Activity, or the cast in the
         * click listener throws ClassCastException.
         */
        public fun showDialog(msg : String, context: Context, permission: String, code: Int) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_message_1button)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<TextView>(R.id.msgTV).setText(msg)
            dialog.findViewById<MaterialButton>(R.id.closeMsgBtn).setText(context.resources.getString(R.string.agree))

            dialog.findViewById<MaterialButton>(R.id.closeMsgBtn).setOnClickListener {
                dialog.dismiss()
                ActivityCompat.requestPermissions(context as Activity, arrayOf(permission), code)
            }
            dialog.show()
            dialog.window?.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
        }

        /**
         * Takes an Activity because tapping agree calls recreate(), which runs the Activity's
         * creation again; dismissing with back or an outside tap does not recreate it.
         */
        fun showNetworkDialog(context: Activity) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_message_1button)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<TextView>(R.id.msgTV)
                .setText(context.resources.getString(R.string.network_offline))
            dialog.findViewById<MaterialButton>(R.id.closeMsgBtn)
                .setText(context.resources.getString(R.string.agree))

            dialog.findViewById<MaterialButton>(R.id.closeMsgBtn).setOnClickListener {
                dialog.dismiss()
                context.recreate()
            }
            dialog.show()
            dialog.window?.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
        }

        /**
         * Shared output for both error helpers; the button keeps the label set in the layout, and
         * the dialog spans the screen width.
         */
        fun showMsgDialog(context: Context, msg: String) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_message_1button)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<TextView>(R.id.msgTV).setText(msg)
            dialog.findViewById<MaterialButton>(R.id.closeMsgBtn).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
        }

        fun showErrorDialog(context: Context, errorBody: ResponseBody?) {
            // string() reads the whole body and closes it, so the caller cannot read it again; a
            // null body becomes a null string here.
            val json = errorBody?.string()
            Log.e("errorBody:::: ",json.toString())
            // A body that is not JSON, such as a gateway's HTML page, shows the generic error.
            val jObjError = try { JSONObject(json?:"") } catch (e: JSONException) { JSONObject().put("error", context.getString(R.string.error_msg)) }
            var msg = ""

            // Order of choice: a 401 status with a message wins, then the first present key among
            // errors, error, message and msg. For example,
            // {"status":401,"message":"expired","errors":{...}} shows "expired", while the same
            // body with status 422 shows the errors text. getString on an object value returns its
            // JSON text, which replaceBraces then receives.
            if (jObjError.has("status") && jObjError.getInt("status") == 401 && jObjError.has("message")) {
                msg = jObjError.getString("message")
                msg = Util.replaceBraces(msg)
            }
            else if (jObjError.has("errors")) {
                msg = jObjError.getString("errors")
                msg = Util.replaceBraces(msg)
            }
            else if (jObjError.has("error")) {
                msg = jObjError.getString("error")
                msg = Util.replaceBraces(msg)
            }
            else if (jObjError.has("message")) {
                msg = jObjError.getString("message")
                msg = Util.replaceBraces(msg)
            }
            else if (jObjError.has("msg")) {
                msg = jObjError.getString("msg")
                msg = Util.replaceBraces(msg)
            }
            // When no key matched, msg stays empty and the dialog still opens; the "\n " prefix
            // puts a blank line above the text.
            showMsgDialog(context, "\n " + msg)
        }

        /**
         * Handles bodies that map field names to arrays of messages. For example,
         * {"message":"Invalid","errors":{"email":["taken"],"name":["too short"]}} gives "Invalid
         * \n- taken \n- too short", with fields in the order keys() returns them.
         */
        fun showKeyValueErrorDialog(context: Context, errorBody: ResponseBody?) {
            val json = errorBody?.string()
            Log.e("errorBody:::: ", json.toString())
            // An unreadable body falls back to "message" rather than "error", so the generic text
            // is still picked up below.
            val jObjError = try { JSONObject(json?:"") } catch (e: JSONException) { JSONObject().put("message", context.getString(R.string.error_msg)) }
            var errorMessages = ""
            if (jObjError.has("message")) {
                errorMessages = jObjError.getString("message")
            }
            if (jObjError.has("errors")) {
                // errors must hold an object; an array or plain string there makes this
                // constructor throw JSONException, which is not caught.
                val keyValue = JSONObject(jObjError.getString("errors"))
                val iterator = keyValue.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Each field's value must be a JSONArray, otherwise this cast throws
                    // ClassCastException.
                    val listItems = keyValue[key] as JSONArray

                    for (i in 0 until listItems.length()) {
                        Log.e("listItems", " " + listItems.getString(i))
                        errorMessages += " \n- " + listItems.getString(i)
                    }

                }
            }
            // Unlike showErrorDialog, nothing is shown when neither message nor errors produced
            // text.
            if (errorMessages.isNotEmpty()) {
                showMsgDialog(context, "\n " + errorMessages)
            }
        }

        fun showFilterDialog(
            context: Context,
            title: String,
            subjectsList: List<IdName>?,
            showDate: Boolean = false
        ) {
            // Locals captured by the listeners below, so each dialog has its own selection and
            // nothing survives dismissal.
            var selectedSubjectId: Long? = null
            var selectedDate: String? = null

            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_filter_subject_date)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.show()
            dialog.findViewById<ImageButton>(R.id.closeBtn).setOnClickListener {
                dialog.dismiss()
            }
            dialog.findViewById<MaterialButton>(R.id.dateBtn).setOnClickListener {
                showDatePicker(dialog, context)
            }
            if (!showDate) {
                dialog.findViewById<MaterialButton>(R.id.dateBtn).visibility = View.GONE
            }

            dialog.findViewById<TextView>(R.id.titleTV).text = title

            // ArrayAdapter renders each IdName through its toString(); a null list gives an empty
            // dropdown.
            val adapter = ArrayAdapter(
                context,
                R.layout.text_view_drop_down,
                subjectsList ?: arrayListOf()
            )
            dialog.findViewById<AutoCompleteTextView>(R.id.subjectATV).setAdapter(adapter)
            dialog.findViewById<AutoCompleteTextView>(R.id.subjectATV).threshold = 1
            // TYPE_NULL keeps the keyboard away so the field works only as a picker, and the touch
            // listener opens the full list on press.
            dialog.findViewById<AutoCompleteTextView>(R.id.subjectATV).inputType = InputType.TYPE_NULL
            dialog.findViewById<AutoCompleteTextView>(R.id.subjectATV).setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    if (subjectsList?.isNotEmpty() == true) {
                        dialog.findViewById<AutoCompleteTextView>(R.id.subjectATV).showDropDown()
                    }
                }
                // Passes the event on to the view's own handling so focus and clicks still work;
                // true is returned only if v is null.
                return@setOnTouchListener v?.onTouchEvent(event) ?: true
            }
            dialog.findViewById<AutoCompleteTextView>(R.id.subjectATV).setOnItemClickListener { adapterView, view, i, l ->
                if (subjectsList?.isNotEmpty() == true) {
                    // i is the dropdown position, used directly as an index into subjectsList; a
                    // chosen IdName with a null id throws here.
                    selectedSubjectId = subjectsList.get(i).id!!
                }
            }

            dialog.findViewById<MaterialButton>(R.id.applyFilterBtn).setOnClickListener {
                // The date comes from the button's text, which showDatePicker fills in.
                selectedDate = dialog.findViewById<MaterialButton>(R.id.dateBtn).text.toString()

                // At least a subject or a date is required; otherwise a toast asks for one and the
                // dialog stays open.
                if (selectedSubjectId == null && dialog.findViewById<MaterialButton>(R.id.dateBtn).text.isNullOrEmpty()) {
                    Toast.makeText(context, context.getString(R.string.select_subject_date), Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    // With only a subject chosen, the date falls back to today in the same
                    // yyyy-MM-dd form the picker writes, or to none when the date is hidden.
                    if (selectedDate?.isEmpty() == true) {
                        selectedDate = if (showDate) getDate(getCurrentDate(), "yyyy-MM-dd") else null
                    }
                    // Sent after dismiss; subjectId is null when only a date was chosen.
                    EventBus.getDefault().post(
                        SubjectDateEventBus(
                            selectedSubjectId,
                            selectedDate
                        )
                    )
                }
            }
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
            dialog.window?.setGravity(Gravity.CENTER)
        }

        /**
         * positiveClicked runs before dismiss, so if it throws the dialog stays open; cancel, back
         * and outside taps close it without calling anything. A null message leaves the text
         * empty.
         */
        fun showMessageTwoButtonsDialog(context: Context, message: String?, positiveClicked : (() -> Unit)) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_message_2button)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<TextView>(R.id.msg2TV).text = message

            dialog.findViewById<MaterialButton>(R.id.agreeBtn).setOnClickListener {
                positiveClicked()
                dialog.dismiss()
            }
            dialog.findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
        }

        fun showDatePicker(dialog: Dialog, context: Context) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the date string
            // matches the yyyy-MM-dd form.
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

            val calendar = Calendar.getInstance()
            // Opens on today's date; DatePickerDialog months are zero-based, hence the +1 below.
            val DatePicker = DatePickerDialog(
                context,
                DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    val date = "${year}-${month + 1}-${dayOfMonth}"

                    // Parsing and formatting again pads the parts: month index 2 and day 5 build
                    // y-3-5, which becomes y-03-05.
                    dialog.findViewById<MaterialButton>(R.id.dateBtn).text =
                        dateFormatter.format(dateFormatter.parse(date)!!)

                    Log.e("Date: ", date)
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            DatePicker.show()
        }

        fun openDownLoadDialog(context: Context, attachments: List<Attachment>?) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_attachments)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.show()
            dialog.findViewById<ImageButton>(R.id.closeBtn)?.setOnClickListener {
                dialog.dismiss()
            }

            // attachments must not be null, because !! throws on null; the adapter receives its
            // own mutable copy.
            val adapter = AttachmentsAdapter(context, attachments!!.toMutableList())
            dialog.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
            // The layout manager is attached in a posted runnable, so until that runs the
            // RecyclerView has an adapter but lays out no rows.
            dialog.findViewById<RecyclerView>(R.id.recyclerView)?.post {
                val linearLayoutManager = LinearLayoutManager(context)
                dialog.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                    linearLayoutManager
            }

            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
            dialog.window?.setGravity(Gravity.CENTER)

        }
    }
}
