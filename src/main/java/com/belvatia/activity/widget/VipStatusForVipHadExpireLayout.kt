/*
 * Builds a banner that inflates its layout on construction and states how many days the membership
 * has been expired, coloring only the number.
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
import kotlinx.android.synthetic.main.layout_dialog_vip_status_for_had_expire.view.*

/**
 * 会员过期多少天显示
 */
class VipStatusForVipHadExpireLayout(context: Context) : FrameLayout(context) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_dialog_vip_status_for_had_expire, this, true)
    }

    fun setHadExpireDays(days: Int) {
        // Zero or negative days show the sentence with no count. For days 15 the fixed prefix is 7
        // characters long, so the span covers indexes 7 to 9, the two digits.
        if (days > 0) {
            val daysString = days.toString()
            val title = SpannableString("你的会员已过期${daysString}天")
            title.setSpan(
                ForegroundColorSpan(Color.parseColor("#F56A3E")),
                7,
                7 + daysString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            vip_state_had_expire_title.text = title
        } else {
            vip_state_had_expire_title.text = "你的会员已过期"
        }
    }

}
