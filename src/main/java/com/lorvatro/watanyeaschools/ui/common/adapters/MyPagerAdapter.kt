/*
 * Feeds a ViewPager2 a fixed list of PendingHomeworkFragment pages, where page i is fragments[i];
 * createFragment hands back the stored instance rather than building a new one.
 */
package com.lorvatro.watanyeaschools.ui.common.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.PendingHomeworkFragment

class MyPagerAdapter(fa: FragmentActivity, private val fragments: ArrayList<PendingHomeworkFragment>) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
