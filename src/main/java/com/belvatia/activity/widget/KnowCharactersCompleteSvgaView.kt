/*
 * Shows a completion banner that slides up 25 dp while fading in over 500 ms, then after a 100 ms
 * delay reveals know_char_complete_iv and sends "svga/continuous_good.svga" to a lazily created
 * SVGAParser. On a successful parse the result is wrapped in an SVGADrawable, set on
 * know_char_complete_svga, and that view's b() is called. reset() hides the image, calls c() on
 * the SVGA view, cancels the entrance animator and drops the pending runnable. reset() runs on a
 * parse error and on detach, and parser and animator are the state the two paths share.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.xxb.composition.R as CompositionR
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.android.synthetic.main.layout_know_char_complete_svga.view.*

class KnowCharactersCompleteSvgaView : ConstraintLayout {
    // Created on first playSvga and cleared in reset, so the next play builds a new parser.
    private var parser: SVGAParser? = null
    // Each show call replaces this, and reset uses it to cancel an entrance animation that is
    // still running.
    private var animator: ObjectAnimator? = null
    // 入场动画开始后延迟执行，用于播放 SVGA
    private var showRunnable: Runnable

    // showRunnable is a non-null property with no initializer, so it must be assigned in this, the
    // only constructor.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(CompositionR.layout.layout_know_char_complete_svga, this)
        showRunnable = Runnable { playSvga() }
    }

    private fun startEnterAnimation() {
        // Applies the start offset right away, so it matches the animator's first translationY
        // value.
        translationY = 25.dpToPx()
        animator = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat(
                "translationY",
                25.dpToPx(),
                0F
            ),
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        animator?.duration = 500L
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                know_char_complete_iv?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animator: Animator?) {}
        })
        animator?.start()
    }

    fun show() {
        startEnterAnimation()
        // The 100 ms delay starts the SVGA request early in the 500 ms fade; reset removes the
        // callback if it has not run yet.
        postDelayed(showRunnable, 100)
    }

    private fun playSvga() {
        know_char_complete_iv?.visibility = View.VISIBLE
        if (parser == null) parser = SVGAParser(context)
        // The completion object is the only path to display, and onError falls back to a full
        // reset.
        parser?.b("svga/continuous_good.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                know_char_complete_svga?.apply {
                    setImageDrawable(drawable)
                    b()
                }
            }

            override fun onError() {
                reset()
            }
        })
    }

    // Called from the parse error callback and from onDetachedFromWindow, and public so callers
    // can also hide the banner.
    fun reset() {
        parser = null
        know_char_complete_iv?.visibility = View.GONE
        know_char_complete_svga?.c()
        AnimatorHelper.cancelAnimator(animator)
        removeCallbacks(showRunnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }
}
