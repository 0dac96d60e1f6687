/*
 * Shows one word choice as a text with a background and a status icon, switched between normal,
 * selected, right and result looks. Each setter changes only what it touches, so the order of
 * calls decides the final look.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_word_choose_view.view.*

/**
 * 在句子上选词的Item
 */
class WordChooseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_word_choose_view, this)
    }

    fun setNormalState() {
        choice_tv.setBackgroundResource(R.drawable.bg_word_choose_normal)
        status_iv.visibility = View.GONE
    }

    fun setRightState() {
        choice_tv.setBackgroundResource(R.drawable.bg_word_choose_right)
        status_iv.visibility = View.GONE
    }

    fun setSelectedState() {
        // Leaves the status icon as it was, so a result icon shown earlier stays visible.
        choice_tv.setBackgroundResource(R.drawable.bg_word_choose_choosed)
    }

    fun setContent(content: String) {
        choice_tv.text = content
    }

    // Unlike setRightState, this also sets the right or wrong icon and makes it visible.
    fun showResult(isRight: Boolean) {
        if (isRight) {
            choice_tv.setBackgroundResource(R.drawable.bg_word_choose_right)
            status_iv.setImageResource(R.drawable.ic_word_pic_choose_right)
        } else {
            choice_tv.setBackgroundResource(R.drawable.bg_word_choose_wrong)
            status_iv.setImageResource(R.drawable.ic_word_pic_choose_wrong)
        }
        status_iv.visibility = View.VISIBLE
    }

}
