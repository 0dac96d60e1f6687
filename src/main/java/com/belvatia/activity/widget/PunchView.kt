/*
 * Shows a daily course check-in card built from an inflated layout: a progress bar, a
 * "progress/total" text with the progress number enlarged and bold, two title lines and a
 * red-packet amount label. Setting state picks the icon and whether the amount label shows.
 * setProgress stores the counts, fills every text, and reads state to choose the titles. The
 * titles are not refreshed when state changes, so state should be set before setProgress.
 */
package com.belvatia.activity.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import com.belvatia.activity.utils.StringUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_punch_view.view.*

@SuppressLint("SetTextI18n")
class PunchView @JvmOverloads constructor(
        private val _context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(_context, attrs, defStyleAttr) {

    var state: STATE? = null
        set(state) {
            field = state
            // Null skips this block and takes the done branch below.
            state?.apply {
                // UN_KNOW, UN_FINISHED and PUNCH show the amount label with the closed red-packet
                // icon, then return early so the lines below are skipped.
                when (state) {
                    PunchView.STATE.UN_KNOW,
                    PunchView.STATE.UN_FINISHED,
                    PunchView.STATE.PUNCH -> {
                        redPacketDesc.visibility = View.VISIBLE
                        iv_punch.setImageResource(R.mipmap.ic_punch_red_packet_close)
                        return
                    }
                    else -> {}
                }
            }
            // Reached for null, PUNCHED and COIN_ALREADY_GOT.
            redPacketDesc.visibility = View.GONE
            iv_punch.setImageResource(R.mipmap.ic_course_punch_done)
        }
    private var progress: Int = 0
    private var total: Int = 0

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(_context)
                .inflate(R.layout.layout_punch_view, this)
    }

    // Unlike the title text in setProgress, this is not clamped at zero, so progress 6 of total 5
    // gives -1. Before setProgress it returns 0.
    fun getUnFinished(): Int {
        return total - progress
    }

    /**
     * Sets the progress of course daily.
     * @param progress the progress of current
     * @param total the total progress
     * @param maxAmount the max amount of red packet
     */
    fun setProgress(progress: Int, total: Int, maxAmount: Float) {
        this.progress = progress
        this.total = total
        // Integer percent: 4 of 5 gives 400 / 5 = 80. Total 0 is guarded to avoid division by
        // zero.
        pb_course_progress.progress = if (total == 0) 0 else (progress * 100 / total)
        val spannableString = SpannableString("$progress/$total")//共4/5个课时，需字体加大
        // The span covers only the progress digits: for "4/5" it covers index 0 to 1, enlarging
        // just "4".
        spannableString.setSpan(RelativeSizeSpan(1.5f), 0, progress.toString().length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//文字加大
        spannableString.setSpan(StyleSpan(Typeface.DEFAULT_BOLD.style), 0, progress.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//文字加粗
        tv_progress.text = spannableString
        //处理红包文字
        if (state == STATE.PUNCHED) {
            mainTitleTv.text = "明日学习"
            subTitleTv.text = "可继续领取红包哦～"
        } else {
            // Remaining lessons, shown as 0 when progress exceeds total. For example, 6 of 5 gives
            // -1, which displays 0.
            val unFinished = total - progress
            var tmp = 0
            if (unFinished >= 0) tmp = unFinished
            mainTitleTv.text = "再学 $tmp 节课"
            subTitleTv.text = "就可以开红包哦～"
        }
        redPacketDesc.text = "最高${StringUtils.formatFloat(maxAmount)}元"
    }

    enum class STATE {
        /**  预留未知 */
        UN_KNOW,
        /** 未完成 */
        UN_FINISHED,
        /** 打卡 未领取 */
        PUNCH,
        /** 打卡 其他一切已领取 */
        PUNCHED,
        /** 课程完成 欢乐豆已领取*/
        COIN_ALREADY_GOT
    }
}
