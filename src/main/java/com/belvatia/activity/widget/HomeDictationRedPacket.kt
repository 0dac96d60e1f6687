/*
 * Shows a red packet image in one of three states and, in the ready state, shakes it in repeated
 * bursts. setRedPacketType picks the image, starts or stops the shake and remembers the type, so
 * onAttachedToWindow can restore it. Detaching stops the animation but keeps the type.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import com.belvatia.xxb.composition.R

import kotlinx.android.synthetic.main.layout_home_dictation_red_packet.view.redPacket

class HomeDictationRedPacket : RelativeLayout {

    private var animator: ValueAnimator? = null
    private var redPacketType: Int? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_home_dictation_red_packet, this)
    }

    private fun setRedPacket(resId: Int) {
        redPacket.setImageResource(resId)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val message = "$this attached"
        redPacketType?.let {
            setRedPacketType(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val message = "$this detached"
        resetRedPacket()
    }

    // 0: locked, 1: ready to open, 2: opened
    fun setRedPacketType(type: Int) {
        // A type outside 0 to 2 changes neither the image nor the animation, but it is still
        // stored.
        when (type) {
            2 -> {
                setRedPacket(R.mipmap.ic_dictation_red_packet_opened)
                resetRedPacket()
            }
            1 -> {
                setRedPacket(R.mipmap.ic_dictation_red_packet_ready_open)
                startShakeAnimation()
            }
            0 -> {
                setRedPacket(R.mipmap.ic_dictation_red_packet_locked)
                resetRedPacket()
            }
        }
        this.redPacketType = type
    }

    fun resetRedPacket(clearType: Boolean = false) {
        redPacket.apply {
            pivotX = (width / 2).toFloat()
            pivotY = 3 * height / 4f
            rotation = 0f
        }
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, whose
        // listener would start the animator again; rotation is reset directly above instead.
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        if (clearType) redPacketType = null
    }

    private fun startShakeAnimation() {
        resetRedPacket()
        // Values run from -1 to 1 over 200 ms and repeat 3 times in reverse, so after a 1000 ms
        // delay the packet swings through four passes between -15 and 15 degrees.
        animator = ValueAnimator.ofFloat(-1f,1f)?.apply {
            duration = 200
            interpolator = LinearInterpolator()
            repeatCount = 3
            repeatMode = ValueAnimator.REVERSE
            startDelay = 1000
            addUpdateListener {
                val angle = ((it.animatedValue as Float) * 15)
                redPacket.apply {
                    // The pivot sits at the horizontal center, three quarters down, for example 50
                    // by 75 for a 100 by 100 image, so the packet rocks around its lower part.
                    pivotX = (width / 2).toFloat()
                    pivotY = 3 * height / 4f
                    rotation = angle
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    redPacket.apply {
                        pivotX = (width / 2).toFloat()
                        pivotY = 3 * height / 4f
                        rotation = 0f
                    }
                    // Restarting reapplies the 1000 ms start delay, so bursts repeat about every
                    // 1.8 seconds until resetRedPacket cancels the animator.
                    animation?.start()
                }

                override fun onAnimationCancel (animation: Animator?) {
                    redPacket.apply {
                        pivotX = (width / 2).toFloat()
                        pivotY = 3 * height / 4f
                        rotation = 0f
                    }
                }
            })
        }
        animator?.start()
    }
}
