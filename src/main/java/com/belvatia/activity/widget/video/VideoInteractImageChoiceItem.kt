/*
 * A ConstraintLayout option tile that inflates its own layout and shows an option image with a
 * lettered index icon. setImageInfo records whether this tile is the correct answer, and the click
 * listener set up in init reads that flag: a wrong tile shakes, a right tile reveals its result
 * image, and either way the flag is passed to itemChoiceListener. setComplete disables the tile
 * and its images and stops any shake, which cancelShake and detaching from the window also do.
 */
package com.belvatia.activity.widget.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R as CompositionR
import com.makeramen.roundedimageview.RoundedImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class VideoInteractImageChoiceItem @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet
) : ConstraintLayout(context, attributeSet) {

    /**
     * True only for the correct tile, as set by setImageInfo; a tap before setImageInfo runs is
     * treated as wrong.
     */
    private var highlighted: Boolean = false

    private var shakeAnimator: ObjectAnimator? = null

    var itemChoiceListener: ((Boolean) -> Unit)? = null

    /**
     * The animator callbacks set and clear this flag, not startShake itself, so it turns true only
     * once the animator has started and turns false again when it ends or is cancelled.
     */
    private var animating = false

    init {
        LayoutInflater.from(context).inflate(CompositionR.layout.layout_video_interact_image_choice_item, this, true)
        setupClickListener()
    }

    // Shakes the item horizontally to signal a wrong choice; ignored while a shake is running
    private fun startShake() {
        if (animating) return

        // Six segments of 20px each way over 600 ms give 100 ms per swing with linear timing,
        // ending at 0 so the tile returns to its place; each shake builds a new animator in the
        // field.
        shakeAnimator = ObjectAnimator.ofFloat(this, "translationX", -20f, 20f, -20f, 20f, -20f, 20f, 0f)
        shakeAnimator?.duration = 600
        shakeAnimator?.interpolator = LinearInterpolator()
        shakeAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animating = false
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                animating = true
            }
        })
        shakeAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running shake when the tile leaves the window.
        cancelShake()
    }

    fun setComplete() {
        // Disabling the clickable image means later taps no longer run the click listener, so the
        // tile is locked after the question is answered.
        isEnabled = false
        findViewById<ImageView>(R.id.image_choice_item_result_iv)?.isEnabled = false
        findViewById<RoundedImageView>(R.id.image_choice_item_iv)?.isEnabled = false
        shakeAnimator?.cancel()
    }

    fun setImageInfo(
        index: Int, imageUrl: String, highlight: Boolean = false, light: Boolean
    ) {
        this.highlighted = highlight
        XXBImageLoader.instance.displayImage(context,
                imageUrl,
                findViewById<RoundedImageView>(R.id.image_choice_item_iv))
        // Indexes outside 0..3 give -1, and the index icon then keeps whatever image it already
        // had.
        val res = getOptionIcon(index, light)
        if (res != -1) {
            findViewById<ImageView>(R.id.index_iv).setImageResource(res)
        }
    }

    private fun setupClickListener() {
        findViewById<RoundedImageView>(R.id.image_choice_item_iv)?.setOnClickListener { view ->
            if (!highlighted) {
                startShake()
            } else {
                findViewById<ImageView>(R.id.image_choice_item_result_iv).visibility =
                        VISIBLE
            }
            // The listener is called after the shake or result image has started, and it always
            // gets the tile's highlighted flag.
            itemChoiceListener?.invoke(highlighted)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    fun cancelShake() {
        shakeAnimator?.cancel()
    }

    /**
     * Maps position 0 to 3 to the option A to D drawables, using the white set when light is true;
     * for example index 2 with light true gives the white C icon.
     */
    private fun getOptionIcon(index: Int, light: Boolean): Int {
        return when (index) {
            0 -> if (light) CompositionR.drawable.ic_new_video_question_option_white_a else CompositionR.drawable.ic_new_video_question_option_a
            1 -> if (light) CompositionR.drawable.ic_new_video_question_option_white_b else CompositionR.drawable.ic_new_video_question_option_b
            2 -> if (light) CompositionR.drawable.ic_new_video_question_option_white_c else CompositionR.drawable.ic_new_video_question_option_c
            3 -> if (light) CompositionR.drawable.ic_new_video_question_option_white_d else CompositionR.drawable.ic_new_video_question_option_d
            else -> -1
        }
    }
}
