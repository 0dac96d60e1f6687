/*
 * Inflates a fixed item layout into itself and lets callers set its title and description text.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.belvatia.activity.R

class PunchPosterItemView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_punch_poster_item, this)
    }

    /**
     * Both text views are looked up on every call; if either id is missing from the inflated
     * layout, the lookup yields null and the assignment throws.
     */
    fun setInfo(title: String, des: String) {
        findViewById<TextView>(R.id.punch_poster_item_title_tv).text = title
        findViewById<TextView>(R.id.punch_poster_item_des_tv).text = des
    }
}
