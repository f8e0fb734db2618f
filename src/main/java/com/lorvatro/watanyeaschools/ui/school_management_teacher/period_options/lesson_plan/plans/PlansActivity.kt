/*
 * Shows a teacher's lesson plans for one subject, date and class or group, and opens the add-plan
 * screen with the same context. Each onResume rereads the launching intent's extras, builds a new
 * list and adapter, and asks the presenter for plans. The presenter answers through the view
 * methods, which switch between the progress, error, no-internet and no-result panels or fill the
 * list. The adapter is built on the activity's own list, so removals in deletePlanSuccess change
 * the same rows it shows.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.base.BaseActivity
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.YearLevelResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanActivity
import com.lorvatro.watanyeaschools.utils.RecyclerViewItemDecoration
import com.lorvatro.watanyeaschools.utils.Util
import com.lorvatro.watanyeaschools.utils.extensions.setStatusBarColor
import kotlinx.android.synthetic.main.activity_plans.*

class PlansActivity : BaseActivity<PlansPresenter>(), PlansView {
    // Replaced with a new empty list on every resume, so a repeat load does not pile rows onto the
    // old ones.
    var data: MutableList<PlansResponse.Data> = mutableListOf()
    var adapter: PlansAdapter? = null
    var date: String? = null
    var _class: Class? = null
    // Null when the extra is missing or zero, so the request is sent without a group.
    var groupId: Long? = null
    var subject: IdName? = null
    var periodId: Int? = null
    var yearLevel: YearLevelResponse.Data? = null
    var class_group: Int? = null

    override fun instantiatePresenter(): PlansPresenter {
        // Writes the API base URL into shared preferences each time a presenter is created, before
        // the presenter is built.
        SharedPreferenceHelper.saveValue("CURRENT_BASE_URL", "https://sms.academy.example/api/v1/")
        return PlansPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the framework's own teardown so the presenter knows the view is gone.
        presenter.onViewDestroyed()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The context returned by Util.setLocale is attached instead of the raw one, so resources
        // resolve from it.
        super.attachBaseContext(Util.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)
        setStatusBarColor()

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            RecyclerViewItemDecoration(
                20,
                RecyclerViewItemDecoration.VERTICAL
            )
        )
        titleTV.text = getString(R.string.plans)

        backBtn.setOnClickListener {
            finish()
        }
        addBtn.setOnClickListener {
            // Passes on the current context so the add screen works on the same subject, date,
            // period and class or group.
            val intent = Intent(this, AddPlanActivity::class.java).apply {
                putExtra("operation", "add")
                putExtra("yearLevel", yearLevel)
                putExtra("date", date)
                putExtra("subject", subject)
                putExtra("periodId", periodId)
                putExtra("class_group", class_group)
                putExtra("class", _class)
                putExtra("groupId", groupId)
            }
            startActivity(intent)
        }

        // Both retry buttons restart this activity with its original intent, so the same extras
        // are loaded again.
        errorBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }
        noInternetBtn.setOnClickListener {
            finish()
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Extras are read here rather than in onCreate, so every return to this screen, such as
        // from the add screen, reloads the plans.
        date = intent?.extras?.getString("date")
        _class = intent?.extras?.getSerializable("class") as? Class
        groupId = intent?.extras?.getLong("groupId")?.takeIf { it != 0L }
        subject = intent?.extras?.getSerializable("subject") as? IdName
        // getInt gives 0 for a missing key, so periodId and class_group are 0 rather than null
        // when absent.
        periodId = intent?.extras?.getInt("periodId")
        yearLevel = intent?.extras?.getSerializable("yearLevel") as? YearLevelResponse.Data
        class_group = intent?.extras?.getInt("class_group")
        data = mutableListOf()
        adapter = PlansAdapter(this, data, presenter, subject, date, yearLevel, periodId, class_group)
        recyclerView.adapter = adapter
        // The subject and date extras must be present, because the !! operators throw otherwise.
        presenter.getTeacherPlans(subject?.id!!, _class?.id, groupId, date!!)
    }

    override fun showProgressbar() {
        // Hides every state panel so only the spinner shows while loading.
        Util.setViewVisibility(View.GONE, noResultView, errorView, noInternetView)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showNetworkFailure() {
        Util.setViewVisibility(View.GONE, noResultView, errorView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noInternetView)
    }

    override fun showError() {
        Util.setViewVisibility(View.GONE, noResultView, noInternetView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, errorView)
    }

    override fun showNoResult() {
        Util.setViewVisibility(View.GONE, noInternetView, errorView, recyclerView, progressBar)
        Util.setViewVisibility(View.VISIBLE, noResultView)
        noResultMsg.text = getString(R.string.no_lesson_plan_found)
    }

    override fun showPlans(response: List<PlansResponse.Data>) {
        // Appends to the list emptied on resume, so 3 results give 3 rows. An empty result falls
        // through to showNoResult, which hides the list again.
        data.addAll(response)
        recyclerView.visibility = View.VISIBLE
        if (data.isNotEmpty()) {
            adapter?.setData(data)
            adapter?.notifyDataSetChanged()
        } else {
            showNoResult()
        }
    }

    override fun deletePlanSuccess(position: Int) {
        // Removes the row from the shared list and then notifies only that position, so the other
        // rows keep their places. The position must be a valid index into data.
        data.removeAt(position)
        adapter?.notifyItemRemoved(position)
    }
}
