/*
 * Inflates its title layout into itself when constructed and offers one setter for the title text.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_vip_item_title_view.view.*

/**
 * Vip条目标题View
 */


class VipItemTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_item_title_view, this)
    }

    fun setItemTitle(title: String?) {
        // The title is padded with one space before and two after; a null title shows as the text
        // "null".
        vip_item_title_name_tv.text = " $title  "
    }
}
