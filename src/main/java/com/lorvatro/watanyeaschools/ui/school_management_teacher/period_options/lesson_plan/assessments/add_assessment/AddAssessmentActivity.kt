/*
 * Lets a teacher create a new assessment or edit an existing one for a subject, a class or group,
 * and a period. onCreate reads that context from the launching intent's extras. An "operation"
 * extra of "add" selects creation, and any other value loads the passed assessment into the form.
 * The radio group and date picker keep the type code and the yyyy-MM-dd date text current. The add
 * button validates and forwards everything to the presenter, whose view callbacks switch progress
 * and offline views, show errors, or close the screen.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.AssessmentsTeacherResponse
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.add_assessment_teacher.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AddAssessmentActivity : BaseActivity<AddAssessmentPresenter>(), AddAssessmentView {

    override fun instantiatePresenter(): AddAssessmentPresenter {
        // The base URL value is written to shared preferences before the presenter is constructed.
        SharedPreferenceHelper.saveValue(
                "CURRENT_BASE_URL",
                "https://sms.example/api/v1/"
        )
        return AddAssessmentPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told only after the superclass teardown has run.
        presenter?.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.setLocale(newBase))
    }

    var yearLevel: YearLevelResponse.Data? = null
    var _class: Class? = null
    var subject: IdName? = null
    var oldAssessment: AssessmentsTeacherResponse.Data? = null
    var date: String? = null

    var periodId:Int?=null

    
    /**
     * formatter is the day-first-year-last format shown on the date button and sent to the
     * presenter; listDateFormatter matches the day, full month name and year form that an existing
     * assessment's date is parsed from.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val listDateFormatter = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)

    /**
     * Type codes: 1 assessment, 2 quiz, 3 exam; 1 is the default when no radio is changed.
     */
    var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_assessment_teacher)
        setStatusBarColor(R.color.white)

        _class = intent?.extras?.getSerializable("class") as? Class

        // getLong yields 0L for a missing key, which the next check turns into null.
        groupId = intent?.extras?.getLong("groupId")
        // 0 means no group was passed
        if (groupId == 0L)
            groupId = null

        // getInt yields 0 when the key is absent; the !! throws only if the intent or its extras
        // are null.
        class_group = intent?.extras?.getInt("class_group")!!

        subject = intent?.extras?.getSerializable("subject") as? IdName

        date = intent?.extras?.getString("date")

        // A missing periodId becomes 0 here rather than null whenever extras exist.
        periodId = intent?.extras?.getInt("periodId")

        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data

        // A missing operation extra also falls into edit mode, which requires an "assessment"
        // extra.
        if (intent?.extras?.getString("operation") == "add") {
            titleTV?.text = getString(R.string.add_assessment)
        } else {
            addBtn?.text = getString(R.string.save_assessment)
            titleTV?.text = getString(R.string.edit_assessment)
            showOldData()
        }

        backBtn.setOnClickListener {
            finish()
        }

        typeGroup?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.assessmentRadio -> type = 1
                R.id.quizeRadio -> type = 2
                R.id.examRadio -> type = 3
            }
        }

        dateBtn?.setOnClickListener {
            showDatePicker()
        }

        addBtn?.setOnClickListener {
            if (checkValidation()) {
                // The !! on subject id and periodId throw if those extras were absent; class id
                // and groupId may be null.
                if (intent?.extras?.getString("operation") == "add") {

                    presenter?.addAssessment(
                        subject?.id!!,
                        _class?.id,
                        groupId,
                        periodId!!,
                        dateBtn?.text?.toString() ?: "",
                        titleET?.text?.toString() ?: "",
                        type
                    )

                } else {
                    presenter?.editAssessment(
                        oldAssessment?.id!!,
                        subject?.id!!,
                        _class?.id , groupId ,
                        periodId!!,
                        dateBtn?.text?.toString() ?: "",
                        titleET?.text?.toString() ?: "",
                        type
                    )
                }
            }
        }

        // Retrying finishes and restarts with the same intent, so every extra is read again in a
        // fresh onCreate.
        noInternetBtn?.setOnClickListener {
            finish()
            startActivity(intent)
        }
    }

    var class_group: Int = 0

    var groupId: Long? = null
    private fun showOldData() {
        // The hard cast throws if the extra is missing or of another type.
        oldAssessment =
            intent?.extras?.getSerializable("assessment") as AssessmentsTeacherResponse.Data
        Log.e("oldHomework: ", oldAssessment.toString())

        titleET?.setText(oldAssessment?.title)
        // Reformats the stored date into the form's pattern; a string not matching
        // listDateFormatter makes parse throw.
        dateBtn?.text = formatter.format(listDateFormatter.parse(oldAssessment?.date))

        // An unknown type id leaves type and the checked radio unchanged.
        when (oldAssessment?.type?.id) {
            1L -> {
                type = 1
                typeGroup?.check(R.id.assessmentRadio)
            }
            2L -> {
                type = 2
                typeGroup?.check(R.id.quizeRadio)
            }
            3L -> {
                type = 3
                typeGroup?.check(R.id.examRadio)
            }
        }
    }

    private fun checkValidation(): Boolean {
        var valid = true
        // Both fields are checked before returning so each empty one shows its own error together.
        if (titleET?.text.isNullOrEmpty()) {
            titleET?.error = getString(R.string.empty_field)
            valid = false
        } else
            titleET?.error = null

        if (dateBtn?.text.isNullOrEmpty()) {
            dateBtn?.error = getString(R.string.empty_field)
            valid = false
        } else
            dateBtn?.error = null

        if (!valid)
            Toast.makeText(
                this,
                getString(R.string.insert_correct_complete_data_continue),
                Toast.LENGTH_SHORT
            ).show()

        return valid
    }

    private fun showDatePicker() {
        val c = Calendar.getInstance()

        val dpd = DatePickerDialog(
            this,
            { _, year, monthOfYear, dayOfMonth ->
                val dateString = "$year-${monthOfYear + 1}-$dayOfMonth"
                // Parsing then formatting pads single digits, turning "-3-5" into "-03-05".
                val newDateString = formatter.format(formatter.parse(dateString))
                dateBtn?.text = newDateString
            },
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        )

        dpd.show()
    }


    override fun showProgressbar() {
        // This hides the offline view but does not re-show containerLayout, which
        // showNetworkFailure hides.
        Util.setViewVisibility(View.GONE, noInternetView)
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar?.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        Util.setViewVisibility(View.GONE, progressBar, containerLayout)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Dialogs.showMsgDialog(this, getString(R.string.error_happened))
    }

    override fun showNoResult() {
    }

    override fun addAssessmentSuccess() {
        Toast.makeText(this, getString(R.string.completed_successfully), Toast.LENGTH_SHORT).show()
        // Closing the screen after the toast returns to the caller once the save succeeds.
        finish()
    }



}
