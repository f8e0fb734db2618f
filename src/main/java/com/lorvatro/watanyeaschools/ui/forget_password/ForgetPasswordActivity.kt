/*
 * Collects a phone number and a user type picked from a drop-down, checks that both are filled,
 * and passes them to the presenter. The presenter reports back through showProgressbar,
 * hideProgressbar and forgetPasswordSuccess. The confirm and resend buttons run the same
 * validation and request. selectedUserType is set only when an item is picked, and it stays null
 * until then.
 */
package com.lorvatro.watanyeaschools.ui.forget_password

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.utils.Util
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseActivity<ForgetPasswordPresenter>(), ForgetPasswordView {
    // Row position of the picked user type. Null means nothing has been picked yet, which blocks
    // submission.
    var selectedUserType : Int? = null
    override fun instantiatePresenter(): ForgetPasswordPresenter {
        return ForgetPasswordPresenter(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Util.setLocale(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        headerTV.text = resources.getString(R.string.forget_pass)
        backBtn.setOnClickListener {
            finish()
        }
        confirmBtn.setOnClickListener {
            checkValidation(phoneET.text.toString())
        }
        resendBtn.setOnClickListener {
            checkValidation(phoneET.text.toString())
        }
        handleUserTypeATV()
    }
    private fun handleUserTypeATV() {
        val mAdapter  = ATVAdapter(this,R.layout.text_view_drop_down,resources.getStringArray(R.array.userType2))
        userTypeATV.setAdapter(mAdapter)
        userTypeATV.threshold =1
        // TYPE_NULL stops typed text, so the field works only as a picker.
        userTypeATV.inputType = EditorInfo.TYPE_NULL
        // Open the list on touch since the field takes no typed input
        userTypeATV.setOnTouchListener { v, event ->
            if(event?.action==MotionEvent.ACTION_DOWN)
                userTypeATV.showDropDown()
            // Passes the event on to the view's own handler so normal touch handling still runs.
            // If v is null, the event is consumed.
            v?.onTouchEvent(event)?:true
        }
        // The row position, not its label, is what the service receives as the user type.
        userTypeATV.setOnItemClickListener { _, _, ix, _ ->
            selectedUserType = ix
        }

    }

    // Both fields are checked before returning, so every empty field shows its error at once, and
    // errors left over from earlier attempts are cleared. The !! below is reached only when the
    // null check passed.
    private fun checkValidation(phone: String) {
        var isValid = true
        if (selectedUserType == null) {
            userTypeATV.error = resources.getString(R.string.empty_field)
            isValid = false
        } else {
            userTypeATV.error = null
        }
        if (phone.isEmpty()) {
            phoneET.error = resources.getString(R.string.empty_field)
            isValid = false
        } else {
            phoneET.error = null
        }
        if(isValid)
            presenter.handleForgetPasswordService(phone,selectedUserType!!)
    }
    override fun showProgressbar() {
        progressBar.visibility =View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility =View.GONE
    }

    // Shows the server's message, then closes the screen.
    override fun forgetPasswordSuccess(msg : String) {
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
        finish()
    }
}
