package com.lorvatro.watanyeaschools.ui.common.adapters

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

/**
 * Drop-down adapter of an AutoCompleteTextView used as a picker: it always offers every item, so
 * a clicked position is the index in the caller's list. Each row shows the item's toString().
 */
class ATVAdapter<T>(context: Context, resource: Int, private val items: List<T>?) :
    ArrayAdapter<T>(context, resource, items ?: emptyList()) {

    constructor(context: Context, resource: Int, items: Array<T>) : this(context, resource, items.asList())

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            values = items
            count = items?.size ?: 0
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            notifyDataSetChanged()
        }
    }
}
