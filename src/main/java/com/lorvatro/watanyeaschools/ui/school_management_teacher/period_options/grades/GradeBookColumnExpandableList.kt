package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades

import android.app.Activity
import android.widget.ExpandableListView

/**
 * An ExpandableListView nested as a row of another list: it measures the full height of its rows
 * instead of scrolling inside the outer list.
 */
class GradeBookColumnExpandableList(context: Activity) : ExpandableListView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
