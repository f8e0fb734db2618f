/*
 * Shows a form where the user picks a complaint type from a dropdown, types a description and
 * sends both through the presenter. On create it asks the presenter for the complaint types. The
 * presenter calls back complaintTypesSuccess, which fills the dropdown and stores the id of the
 * tapped item in selectedTypeId. The send button validates both fields and calls
 * presenter.sendComplaint only when neither is empty. On success it shows a toast and closes. The
 * presenter toggles the progress overlay around each request.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.utils.Util

class SendComplaintActivity : BaseActivity<SendComplaintPresenter>(), SendComplaintView {

    /**
     * Null until the user taps an item in the type dropdown, and set only by that item-click
     * listener. If the types never load, it stays null and every send attempt fails validation.
     */
    private var selectedTypeId: Long? = null

    override fun instantiatePresenter(): SendComplaintPresenter {
        return SendComplaintPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter disposes its request subscriptions here, so neither request calls back
        // into this finished screen.
        presenter.onViewDestroyed()
    }


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_complaint)
        findViewById<TextView>(R.id.headerTV).text = resources.getString(
            R.string.send_complaint
        )
        findViewById<ImageButton>(R.id.backBtn)!!.setOnClickListener {
            finish()
        }

        // get complaint types
        presenter.getComplaintTypes()

        // Both values are read when the button is clicked, so the latest selection and text are
        // validated.
        findViewById<MaterialButton>(R.id.sendBtn)!!.setOnClickListener {
            checkValidation(
                selectedTypeId,
                findViewById<EditText>(R.id.descriptionET)!!.text.toString()
            )
        }

    }

    /**
     * Both fields are checked before returning, so every empty field shows its error at once. A
     * field that is now filled has its old error cleared. For example, with a type chosen and a
     * description of "", the type error clears, the description error is set, and no request is
     * sent.
     */
    private fun checkValidation(selectedTypeId: Long?, complaint: String?) {
        var formOk = true

        if (selectedTypeId == null) {
            findViewById<AutoCompleteTextView>(R.id.typeET)!!.error =
                resources.getString(R.string.empty_field)
            formOk = false
        } else {
            findViewById<AutoCompleteTextView>(R.id.typeET)!!.error = null
        }

        if (complaint.isNullOrEmpty()) {
            findViewById<EditText>(R.id.descriptionET)!!.error =
                resources.getString(R.string.empty_field)
            formOk = false
        } else {
            findViewById<EditText>(R.id.descriptionET)!!.error = null
        }

        // The null checks repeat what formOk already guarantees, but they let the compiler
        // smart-cast both values to non-null for the call.
        if (formOk && selectedTypeId != null && complaint != null)
            presenter.sendComplaint(selectedTypeId, complaint)

    }


    override fun showProgressbar() {
        findViewById<ConstraintLayout>(R.id.progressBar)!!.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ConstraintLayout>(R.id.progressBar)!!.visibility = View.GONE
    }

    override fun complaintTypesSuccess(response: List<IdName>) {
        val adapter = ATVAdapter(
            this,
            R.layout.text_view_drop_down,
            response
        )
        findViewById<AutoCompleteTextView>(R.id.typeET).setAdapter(adapter)
        findViewById<AutoCompleteTextView>(R.id.typeET).threshold = 1
        // An inputType of 0 (TYPE_NULL) stops text entry, so the field works only as a picker.
        findViewById<AutoCompleteTextView>(R.id.typeET).inputType = 0

        findViewById<AutoCompleteTextView>(R.id.typeET).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Opens the full list on touch down instead of waiting for typed text. The event
                // is then passed to the view's own touch handling, and true is returned if the
                // view is null.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    if (response.isNotEmpty())
                        findViewById<AutoCompleteTextView>(R.id.typeET).showDropDown()
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        // The position indexes straight into the response list that was given to the adapter.
        findViewById<AutoCompleteTextView>(R.id.typeET).setOnItemClickListener { _, _, position, _ ->
            selectedTypeId = response[position].id!!
        }
    }

    override fun sendComplaintSuccess(response: String) {
        Toast.makeText(this, getString(R.string.complaint_send_successfully), Toast.LENGTH_LONG)
            .show()
        // Closes the screen after the toast, which returns the user to the previous screen.
        finish()

    }


}
