package com.belvatia.activity.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.BounceInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image button that bounces when tapped and then runs the action set with setAction.
 */
class BounceImageBtn @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var action: (() -> Unit)? = null

    init {
        setOnClickListener {
            // The action runs at once; the bounce only plays on the view.
            bounce()
            action?.invoke()
        }
    }

    /**
     * Replaces the action run on each tap.
     */
    fun setAction(action: () -> Unit) {
        this.action = action
    }

    private fun bounce() {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(this@BounceImageBtn, "scaleX", 0.85f, 1f),
                ObjectAnimator.ofFloat(this@BounceImageBtn, "scaleY", 0.85f, 1f)
            )
            duration = 300
            interpolator = BounceInterpolator()
            start()
        }
    }
}
