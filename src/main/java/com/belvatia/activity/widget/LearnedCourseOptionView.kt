/*
 * A selectable row that inflates its own layout and, while visible, flips its selected flag on
 * each click and reports the new flag to the listener given with setText. toggleSelection does the
 * visual work from the View's own isSelected flag. selectState picks between two looks, so it
 * should be set before the first toggle, because changing it alone repaints nothing.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.belvatia.activity.R

class LearnedCourseOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced on every setText call; calling setText without a listener clears it.
     */
    private var selectListener: ((Boolean) -> Unit)? = null
    var selectState = false

    init {
        LayoutInflater.from(context).inflate(com.belvatia.xxb.composition.R.layout.view_learned_course_option, this)
        // Clicks while invisible or gone are ignored, so neither the flag nor the listener
        // changes.
        setOnClickListener {
            if (visibility == View.VISIBLE) {
                toggleSelection()
                selectListener?.invoke(isSelected)
            }
        }
    }

    fun setText(text: String, listener: ((Boolean) -> Unit)? = null) {
        findViewById<TextView>(R.id.learned_option_subject_tv).run {
            this.text = text
        }
        this.selectListener = listener
    }

    /**
     * Called directly, it updates the look without notifying selectListener; only the click path
     * reports. Outside select state the text turns blue_3b when selected and gray_99 otherwise,
     * and the unselected icon differs from the one used in select state.
     */
    fun toggleSelection() {
        isSelected = !isSelected
        // In select state only the state icon changes; the text color is left as is.
        if (selectState) {
            if (isSelected) {
                findViewById<ImageView>(R.id.learned_option_state_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_learned_course_option_open)
            } else {
                findViewById<ImageView>(R.id.learned_option_state_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_learned_course_option_select_close)
            }
        } else {
            if (isSelected) {
                findViewById<TextView>(R.id.learned_option_subject_tv).setTextColor(ContextCompat.getColor(context, com.belvatia.xxb.composition.R.color.blue_3b))
                findViewById<ImageView>(R.id.learned_option_state_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_learned_course_option_open)
            } else {
                findViewById<TextView>(R.id.learned_option_subject_tv).setTextColor(ContextCompat.getColor(context, com.belvatia.xxb.composition.R.color.gray_99))
                findViewById<ImageView>(R.id.learned_option_state_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_learned_course_option_close)
            }
        }

    }
}
