/*
 * Click listener that ignores every click; assigned to the keyboard adapter so letter taps stop
 * after answering.
 */
package com.belvatia.activity.ui.word.exercise.spell

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

internal object NoOpItemClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
    }
}
