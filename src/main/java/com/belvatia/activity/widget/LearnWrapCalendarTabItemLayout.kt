/*
 * A single day tab in a wrap calendar, built only from code through the Context constructor. On
 * creation it scales its container and sign marker to the screen width, capped by dp-based sizes.
 * setDateInfo shows "今" for the server's current day and otherwise the day of month, along with
 * the sign state. setStatus chooses a selected, signed or normal look. The fields hadSign and
 * status persist between calls, so setSignStatue can reapply the last selection after the sign
 * state changes.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.utils.DateUtils
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.xxb.composition.R as CompositionR
import kotlinx.android.synthetic.main.layout_learn_wrap_calendar_tab_item.view.*
import org.joda.time.DateTime

class LearnWrapCalendarTabItemLayout : ConstraintLayout {

    var hadSign: Boolean = false
    private var status: Boolean = false

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(CompositionR.layout.layout_learn_wrap_calendar_tab_item, this, true)
        adjustSize()
    }

    private fun adjustSize() {
        // The side is the smaller of dpToPx(30f) and 26 * screenWidth / 375, truncated. For
        // example, if dpToPx gives 60 and the width is 750, 26 * 2 = 52, so 52 is used.
        var px = DimensionUtils.dpToPx(30f)
        if (((26f * (ScreenUtils.getScreenWidth() / 375.0f)).toInt()) <= px) px = ((26f * (ScreenUtils.getScreenWidth() / 375.0f)).toInt())
        learn_wrap_tab_item_rl.layoutParams.width = px
        learn_wrap_tab_item_rl.layoutParams.height = px

        px = DimensionUtils.dpToPx(10f)
        // The marker follows the same rule with 10 for both the dp value and the scale factor.
        if (((10f * (ScreenUtils.getScreenWidth() / 375.0f)).toInt()) <= px) px = ((10f * (ScreenUtils.getScreenWidth() / 375.0f)).toInt())
        learn_wrap_tab_item_single_iv.layoutParams.width = px
        learn_wrap_tab_item_single_iv.layoutParams.height = px

        // Requests a new layout, because only the params objects were changed.
        requestLayout()
    }

    fun setDateInfo(date: String, signed: Boolean) {
        hadSign = signed
        val time = DateTime.parse(date)
        // A compareDays result of 0 means the same day as the server time, and other days show an
        // unpadded day number, for example "5" rather than "05".
        val txt = if (DateUtils.compareDays(time, DateUtils.getServerTime()) == 0) {
            "今"
        } else {
            time.toString("d")
        }
        learn_wrap_tab_item_tv.text = txt
        // The background here depends on signed alone, and a later setStatus call overrides it.
        learn_wrap_tab_item_single_iv.visibility = if (signed) {
            learn_wrap_tab_item_bg.setBackgroundResource(CompositionR.drawable.learn_wrap_tab_item_single)
            View.VISIBLE
        } else {
            learn_wrap_tab_item_bg.setBackgroundResource(CompositionR.drawable.learn_wrap_tab_item_nor)
            View.GONE
        }
    }

    fun    setSignStatue(signed: Boolean) {
        hadSign = signed
        // The stored selection is reapplied after hadSign changes, so an unselected tab switches
        // between the signed and normal backgrounds.
        setStatus(status)
        learn_wrap_tab_item_single_iv.visibility = if (signed) View.VISIBLE else View.GONE
    }

    fun setStatus(selected: Boolean) {
        status = selected
        // Selection takes precedence over the sign state and forces white text.
        if (selected) {
            learn_wrap_tab_item_bg.setBackgroundResource(CompositionR.drawable.learn_wrap_tab_item_selected)
            learn_wrap_tab_item_tv.setTextColor(Color.parseColor("#ffffff"))
        } else {
            if (hadSign) {
                learn_wrap_tab_item_bg.setBackgroundResource(CompositionR.drawable.learn_wrap_tab_item_single)
            } else {
                learn_wrap_tab_item_bg.setBackgroundResource(CompositionR.drawable.learn_wrap_tab_item_nor)
            }
            learn_wrap_tab_item_tv.setTextColor(Color.parseColor("#1A1A1A"))
        }
    }
}
