/*
 * Shows one text answer option, made of a label and its content, and reports taps through
 * itemChoiceListener. setTextItemInfo fills the label and content and, after layout, suggests a
 * text size so the content fits in two lines. A tap on an item that is clickable marks it bold and
 * selected with a result icon; otherwise the item shakes, and either way the listener gets the
 * clickable flag. Animations are cancelled on detach.
 */
package com.belvatia.activity.widget.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.TextFormatUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_video_interact_text_choice_item.view.*

class VideoInteractTextChoiceItem : ConstraintLayout {

    private var content: String? = null
    // A disabled view no longer runs its click listener, so after this neither shaking nor
    // selection happens.
    fun setComplete() {
        isEnabled = false
    }

    // The listener receives true when the tap selected the item and false when it only shook.
    var itemChoiceListener: ((checkSuccess: Boolean) -> Unit)? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_interact_text_choice_item, this, true)
        setupClickListener()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimations()
    }

    // With labelType 1, index 0 gives 'A' (65) and index 2 gives 'C'; any other labelType gives
    // numbers starting at 1.
    fun setTextItemInfo(
        index: Int,
        content: String?,
        labelType: Int,
        clickable: Boolean = false,
        onTextSize: ((textSize: Float) -> Unit)? = null
    ) {
        this.clickable = clickable
        this.content = content
        text_choice_item_option_tv.text = if (labelType == 1) (index + 65).toChar().toString()
        else (index + 1).toString()
        text_choice_item_content_tv.setText(content ?: "", false)
        // Once laid out, shrink the text size if the content does not fit in two lines
        post {
            // Twice the view width stands for two lines of text.
            val maxWidth = text_choice_item_content_tv.width * 2
            val paint = text_choice_item_content_tv.paint
            if (paint != null) {
                val text = TextFormatUtils.format(content) ?: ""
                val valueWidth = paint.measureText(text)
                if (valueWidth < maxWidth) {
                    onTextSize?.invoke(14f)
                } else {
                    // For example, a width of 300 px gives 600 px for two lines; if the text is 50
                    // characters, each gets 12 px, which is converted to sp for the caller.
                    val eachTextWidth = maxWidth.toFloat() / text.length
                    onTextSize?.invoke(DimensionUtils.px2sp(eachTextWidth))
                }
            }
        }
    }

    // This private field, not View's own clickable state, decides between selecting and shaking.
    private var clickable: Boolean = false
    private fun setupClickListener() {
        setOnClickListener {
            if (!clickable) {
                playShakeAnimation()
            } else {
                this.isSelected = true
                text_choice_item_option_tv.typeface = Typeface.DEFAULT_BOLD
                text_choice_item_content_tv.typeface = Typeface.DEFAULT_BOLD
                text_choice_item_result_iv.visibility = View.VISIBLE
                text_choice_item_content_tv.setText(content ?: "", false)
            }
            // This is called for both branches, so callers must check the flag to tell a valid
            // choice from a rejected tap.
            itemChoiceListener?.invoke(clickable)
        }

    }

    private var shakeAnimator: ObjectAnimator? = null
    // The flag blocks a new shake while one runs; cancel also ends the animation, so the flag is
    // cleared then too.
    private var shaking = false
    private fun playShakeAnimation() {
        if (shaking) {
            return
        }

        // Translation is in pixels: three swings of 10 px each way over 600 ms, then back to rest.
        shakeAnimator = ObjectAnimator.ofFloat(this, "translationX",
                -10f, 10f, -10f, 10f, -10f, 10f, 0f)
        shakeAnimator?.duration = 600
        shakeAnimator?.interpolator = LinearInterpolator()
        shakeAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                shaking = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                shaking = false
            }
        })
        shakeAnimator?.start()
    }

    // TextView treats this single-argument size as sp, matching the sp values setTextItemInfo
    // reports.
    fun setContentTextSize(textSize: Float) {
        text_choice_item_content_tv?.setTextSize(textSize)
    }


    // This is public so callers can stop the shake and reset the content view's tag handler
    // without detaching the item.
    fun cancelAnimations() {
        shakeAnimator?.cancel()
        text_choice_item_content_tv?.resetTagHandler()
        shakeAnimator?.cancel()
    }
}
