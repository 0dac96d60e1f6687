/*
 * Chainable SpannableString helpers that each apply one span over start..end, which defaults to
 * the whole string. Each returns the same instance so calls can be chained, and a start of -1
 * skips the span.
 */
package com.belvatia.activity.extensions

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * 创建Spannable
 */
inline fun String.toSpannable() = SpannableString(this)

/**
 * 设置字体样式
 * style Typeface.NORMAL 普通字体 Typeface.BOLD 加粗字体 Typeface.ITALIC 斜体字
 * start 如果传递-1的话，就不设置
 */
fun SpannableString.setStyle(
    style: Int = Typeface.BOLD,
    start: Int = 0,
    end: Int = length
): SpannableString {
    if (start != -1) {
        setSpan(StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

/**
 * 设置字体颜色
 * colorValue → 颜色值
 * start 如果传递-1的话，就不设置
 */
fun SpannableString.setColor(

    colorValue: String,
    start: Int = 0,
    end: Int = length
): SpannableString {
    if (start != -1) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        setSpan(
            ForegroundColorSpan(Color.parseColor(colorValue)),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return this
}
/**
 * 设置字体大小 单位：SP
 * size
 * start 如果传递-1的话，就不设置
 */
fun SpannableString.setSize(
    size: Int,
    start: Int = 0,
    end: Int = length
): SpannableString {
    if (start != -1) {
        // The true flag makes size count as device-independent units rather than raw pixels.
        setSpan(
            AbsoluteSizeSpan(size, true),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return this
}
