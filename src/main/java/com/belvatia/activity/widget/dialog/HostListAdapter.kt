/*
 * Binds a list of strings into rows by writing each item into the row's choice_item_tv TextView;
 * the base adapter is given layout id 0.
 */
package com.belvatia.activity.widget.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R

class HostListAdapter protected constructor(): BaseQuickAdapter<String, BaseViewHolder>(0) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        with(helper.itemView) {
            findViewById<TextView>(R.id.choice_item_tv).text = item
        }
    }
}
