/*
 * Builds a banner that inflates its layout on construction and shows a title giving a number of
 * gifted member days, with the day part colored.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_dialog_vip_status_for_give.view.*

/**
 * 送你多少天会员
 */
class VipStatusForGiveVipLayout(context: Context) : FrameLayout(context) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.layout_dialog_vip_status_for_give, this, true)
    }

    fun setDays(days: Int) {
        val daysString = "${days}天"
        val title = SpannableString("送你${daysString}学宝会员")
        // The span starts at index 2, just after the two leading characters, and covers the day
        // text; for days 7, daysString "7天" has length 2, so characters 2 to 4 are colored.
        title.setSpan(
            ForegroundColorSpan(Color.parseColor("#F56A3E")),
            2,
            2 + daysString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        give_vip_title.text = title
    }
}
