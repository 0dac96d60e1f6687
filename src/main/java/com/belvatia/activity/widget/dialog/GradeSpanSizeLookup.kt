/*
 * Gives stage headers all three spans of the three-column grid in GradeSelectDialog, so each
 * header sits on its own row, and gives each grade item one span.
 */
package com.belvatia.activity.widget.dialog

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter

internal class GradeSpanSizeLookup(private val adapter: GradeSelectDialog.GradeAdapter) : BaseQuickAdapter.SpanSizeLookup {

    override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
        return if (adapter.getItemViewType(position) == GradeSelectDialog.GradeAdapter.GradeItem.TYPE_STAGE)
            3 else 1
    }

}
