/*
 * Each page filters the host activity's submissions by has_evaluate and shows them in a list, with
 * an empty message when none match. The host pushes updates by calling refresh after each load.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R

/**
 * One page of HomeworkDetailsTeacherActivity: the students' submissions still waiting for a
 * correction, or (argument "corrected") the ones already corrected. Each row can be corrected.
 */
class PendingHomeworkFragment : Fragment() {

    companion object {
        /**
         * The flag is kept in arguments so refresh can read it again.
         */
        fun newInstance(corrected: Boolean): PendingHomeworkFragment =
            PendingHomeworkFragment().apply {
                arguments = Bundle().apply { putBoolean("corrected", corrected) }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_pending_homework, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(requireContext())
        // Picks up submissions the host already loaded before this page's view existed.
        refresh()
    }

    /**
     * Shows the host's current submissions of this page's kind.
     */
    fun refresh() {
        // Returns when the page is not attached to that activity or has no view yet; onViewCreated
        // calls refresh again later.
        val host = activity as? HomeworkDetailsTeacherActivity ?: return
        val root = view ?: return
        // A missing argument reads as false, so the page shows pending submissions.
        val corrected = arguments?.getBoolean("corrected") == true
        // Null or false has_evaluate goes to pending: flags [true, null, false] give one corrected
        // row and two pending.
        val items = host.submissions.filter { (it.has_evaluate == true) == corrected }
        // A new adapter is built on every refresh.
        root.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = PendingHomeworkAdapter(host, items)
        root.findViewById<TextView>(R.id.noResultMsg)?.apply {
            text = getString(if (corrected) R.string.no_corrected_homework else R.string.no_pending_homework)
            visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
