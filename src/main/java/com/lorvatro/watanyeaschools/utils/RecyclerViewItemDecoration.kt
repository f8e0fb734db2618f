package com.lorvatro.watanyeaschools.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between list items: around each cell of a grid, below each row of a vertical list,
 * after each item of a horizontal one.
 */
class RecyclerViewItemDecoration(private val spacing: Int, private val type: Int) :
    RecyclerView.ItemDecoration() {

    companion object {
        const val GRID = 0
        const val VERTICAL = 1
        const val HORIZONTAL = 2
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (type) {
            GRID -> outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
            VERTICAL -> outRect.bottom = spacing
            HORIZONTAL -> outRect.right = spacing
        }
    }
}
