/*
 * Holds one inflated view for an analysis layout.
 */
package com.belvatia.activity.widget.analysis

import android.view.View

open class AnalysisViewHolder(itemView: View) {
    val view: View = itemView
}
