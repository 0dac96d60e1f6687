/*
 * Fills the top row of a learn-page calendar item. setData renders a date string as year.month in
 * a Bebas font loaded from assets. It also rebuilds a row of season icons with one ImageView per
 * list entry. A null date or a null list leaves that part of the row untouched, so both can be
 * updated separately.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R as CompositionR
import kotlinx.android.synthetic.main.layout_learn_page_cale_item_top.view.*
import org.joda.time.DateTime

class LearnPageCalendarItemTopLayout : ConstraintLayout {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(CompositionR.layout.layout_learn_page_cale_item_top, this)
    }

    /**
     * 设置top数据
     * @param date 日期字符串，显示为年.月
     * @param list 季节图标类型（1：夏，2：秋，3：冬，其他：春）
     */
    fun setData(date: String?, list: MutableList<Int>?) {
        date?.let {
            // Joda's DateTime.parse expects ISO format and throws on malformed input, and the
            // result is shown as a four-digit year, a dot and a two-digit month.
            val dateTime = DateTime.parse(date)
            // The typeface is loaded again from assets on every call that has a date.
            val typeface = Typeface.createFromAsset(context.assets, "font/BEBAS-1.ttf")
            learn_page_cale_item_top_title_tv.typeface = typeface
            learn_page_cale_item_top_title_tv.text =
                dateTime.toString("yyyy.MM") ?: ""
        }

        list?.let {
            // Old icons are cleared first so repeated calls don't stack up, and an empty list
            // leaves the row empty.
            learn_page_cale_item_top_icon_ll?.removeAllViews()
            for (i in list) {
                val view = ImageView(context)
                val layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginEnd = DimensionUtils.dpToPx(4f)
                // For example, [1, 3, 7] gives summer, winter, spring, because any code other than
                // 1 to 3 maps to spring.
                val resId =
                    when (i) {
                        1 -> {
                            CompositionR.mipmap.learn_page_cale_summer_icon
                        }
                        2 ->
                            CompositionR.mipmap.learn_page_cale_autumn_icon
                        3 ->
                            CompositionR.mipmap.learn_page_cale_winter_icon
                        else -> {
                            CompositionR.mipmap.learn_page_cale_spring_icon
                        }
                    }
                // The icon is set as a background, so the wrap_content size follows the drawable.
                view.setBackgroundResource(resId)
                learn_page_cale_item_top_icon_ll.addView(view,layoutParams)
            }
        }
    }

}
