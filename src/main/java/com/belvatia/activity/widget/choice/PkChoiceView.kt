package com.belvatia.activity.widget.choice

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * One answer option of a PK round. While bounceEnable is on, a press springs it in and back out;
 * PkChoicePanel turns the bounce off on the other options while one is taken.
 */
class PkChoiceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var bounceEnable = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bounceEnable) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            }
        }
        return super.onTouchEvent(event)
    }
}
