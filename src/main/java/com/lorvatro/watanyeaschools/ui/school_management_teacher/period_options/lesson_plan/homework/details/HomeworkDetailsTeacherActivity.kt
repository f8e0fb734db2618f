/*
 * Loads one homework for the teacher and fills a header with its title, subject and class, dates,
 * note, link and attachments. Its submissions go to two PendingHomeworkFragment pages, which read
 * them back from this activity. The presenter calls showDetails, which stores the submissions and
 * the correction mode and then refreshes every attached page. A correction saved from the dialog
 * ends in addCorrectionSuccess, which closes the dialog and reloads the whole homework. The
 * progress, no-result, error and no-internet views replace one another, and both retry buttons
 * restart the activity with its own intent.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayoutMediator
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.components.Dialogs
import com.lorvatro.watanyeaschools.ui.common.adapters.MyPagerAdapter
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_homework_details_teacher.*

/**
 * One homework ("homeworkId" extra) with its students' submissions on two pages, pending and
 * corrected, where each submission can be corrected.
 */
class HomeworkDetailsTeacherActivity : BaseActivity<HomeworkDetailsTeacherPresenter>(), HomeworkDetailsTeacherView {

    var homeworkId: Long? = null
    // Read by PendingHomeworkFragment.refresh and replaced on each showDetails.
    var submissions: List<HomeworkDetailsTeacherResponse.StudentHomework> = emptyList()
    // Taken from the latest details and compared with 1 only when the dialog's save is pressed, so
    // a reload can change which field an open dialog requires.
    private var correction: Int? = null
    // Kept so addCorrectionSuccess can dismiss the dialog the save came from; each new dialog
    // replaces it.
    private var correctionDialog: Dialog? = null

    override fun instantiatePresenter(): HomeworkDetailsTeacherPresenter = HomeworkDetailsTeacherPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's latest request so its result is not delivered to this destroyed
        // screen.
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context) {
        // Applies Util.setLocale to the context before any resource is loaded from it.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_details_teacher)
        setStatusBarColor()
        // getLong gives 0 when the extra is missing, so 0 becomes null; with no extras at all the
        // id is null too, and it is passed to the presenter as it is.
        homeworkId = intent?.extras?.getLong("homeworkId")?.takeIf { it != 0L }

        // Generic title until showDetails replaces it with the homework's own.
        titleTV.text = getString(R.string.homework_details)
        // Page 0 shows pending submissions (false) and page 1 corrected ones (true); the tab
        // titles below follow the same order.
        viewPager.adapter = MyPagerAdapter(
            this,
            arrayListOf(PendingHomeworkFragment.newInstance(false), PendingHomeworkFragment.newInstance(true))
        )
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(if (position == 0) R.string.homework_pending else R.string.homework_corrected)
        }.attach()

        backBtn.setOnClickListener { finish() }
        errorBtn.setOnClickListener {
            // Restarts the screen with the same intent, and so the same homeworkId, to retry the
            // load.
            finish()
            startActivity(intent)
        }
        noInternetBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }

        presenter.getHomeworkDetails(homeworkId)
    }

    override fun showDetails(response: HomeworkDetailsTeacherResponse.Data) {
        // Brings back the header and pages, which the failure states hide.
        Util.setViewVisibility(View.VISIBLE, detailsLayout, tabLayout, viewPager)
        titleTV.text = response.title
        // Subject and class names joined by " / ", skipping missing ones: subject "Math" with
        // class "5A" gives "Math / 5A", subject alone gives "Math", and both missing give an empty
        // line.
        subjectTV.text = listOfNotNull(response.subject?.name, response._class?.name).joinToString(" / ")
        // Each date is its date and time joined by a space, with missing parts left out.
        datesTV.text = getString(
            R.string.homework_dates,
            listOfNotNull(response.publish_date, response.publish_time).joinToString(" "),
            listOfNotNull(response.due_date, response.due_time).joinToString(" ")
        )
        noteTV.text = response.note
        noteTV.visibility = if (response.note.isNullOrBlank()) View.GONE else View.VISIBLE
        linkBtn.visibility = if (response.hyper_link.isNullOrBlank()) View.GONE else View.VISIBLE
        // The listener is set whether or not the button is shown.
        linkBtn.setOnClickListener { Util.openInBrowser(this, response.hyper_link) }
        attachmentsBtn.visibility = if (response.attachments.isNullOrEmpty()) View.GONE else View.VISIBLE
        attachmentsBtn.setOnClickListener { Dialogs.openDownLoadDialog(this, response.attachments) }

        // Stores the submissions and mode before refreshing, because each page reads submissions
        // from this activity; pages not created yet read them in their own onViewCreated.
        submissions = response.students_homework ?: emptyList()
        correction = response.correction
        supportFragmentManager.fragments.filterIsInstance<PendingHomeworkFragment>().forEach { it.refresh() }
    }

    /**
     * Asks for the degree, grade and note of one submission and sends them; the degree is required
     * when the homework is corrected with degrees, else the grade.
     */
    fun showCorrectionDialog(item: HomeworkDetailsTeacherResponse.StudentHomework) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_homework_correction)
        // Full name first, else name.
        dialog.findViewById<TextView>(R.id.studentNameTV)?.text = item.student?.full_name ?: item.student?.name
        val degreeET = dialog.findViewById<EditText>(R.id.degreeET)
        val gradeET = dialog.findViewById<EditText>(R.id.gradeET)
        val noteET = dialog.findViewById<EditText>(R.id.noteET)
        degreeET?.setText(item.degree)
        gradeET?.setText(item.grade)
        noteET?.setText(item.teacher_note)
        dialog.findViewById<ImageButton>(R.id.closeBtn)?.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<MaterialButton>(R.id.saveBtn)?.setOnClickListener {
            // Only the required field is checked, so the other may be sent empty.
            val required = if (correction == 1) degreeET else gradeET
            if (required?.text.isNullOrBlank()) {
                required?.error = getString(R.string.empty_field)
            } else {
                // Empty or missing fields are sent as empty strings; the dialog stays open until
                // addCorrectionSuccess closes it.
                presenter.addCorrection(
                    item.id,
                    degreeET?.text?.toString() ?: "",
                    gradeET?.text?.toString() ?: "",
                    noteET?.text?.toString() ?: ""
                )
            }
        }
        correctionDialog = dialog
        dialog.show()
        // Makes the dialog as wide as the screen, sized to its content and centred.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(Gravity.CENTER)
    }

    override fun addCorrectionSuccess() {
        // Closes the last dialog opened, then reloads, so both pages are rebuilt with the new
        // result.
        correctionDialog?.dismiss()
        Toast.makeText(this, getString(R.string.completed_successfully), Toast.LENGTH_SHORT).show()
        presenter.getHomeworkDetails(homeworkId)
    }

    override fun showProgressbar() {
        // Clears the failure states but leaves the details in place, so a reload after a
        // correction keeps the current content showing.
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showNoResult() {
        // Each state view hides the content and the other state views.
        Util.setViewVisibility(View.GONE, detailsLayout, tabLayout, viewPager, errorView, noInternetView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg.text = getString(R.string.no_homework_found)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, detailsLayout, tabLayout, viewPager, noResultView, noInternetView, progressBar)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    override fun showNetworkFailure() {
        Util.setViewVisibility(View.GONE, detailsLayout, tabLayout, viewPager, noResultView, errorView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }
}
