/*
 * Colours a clickable text range with a colour resource resolved through AppLike.instance, removes
 * the underline, and forwards taps to an optional callback that may be null.
 */
package com.belvatia.activity.widget.richtext

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.belvatia.activity.AppLike

class ClickSpan(private val callback: ClickCallback?,
                private val colorRes: Int) : ClickableSpan() {

    interface ClickCallback {
        fun onSpanClick()
    }

    override fun onClick(widget: View) {
        callback?.onSpanClick()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Applied after super, so these values override its link styling.
        ds.color = ContextCompat.getColor(AppLike.instance, colorRes)
        ds.isUnderlineText = false
    }
}
