/*
 * Inflates a single search-history entry and shows its text, hiding the text view when there is
 * nothing to show.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belvatia.xxb.composition.R
import com.belvatia.activity.R as ActivityR

class HistorySearchItem(context: Context) : LinearLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_history_search_item, this)
    }

    fun setContent(content: String?) {
        (getCachedView(ActivityR.id.search_hold_item_tv) as TextView?)?.run {
            // Null or empty content gives GONE, so the entry takes no space in its row.
            visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        (getCachedView(ActivityR.id.search_hold_item_tv) as TextView?)?.text = content
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lazy id-to-view cache: a miss falls through to findViewById and the result is stored for
     * later calls.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

}
