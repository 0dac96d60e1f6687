/*
 * Draws a round play button that becomes a blinking stop button while state is 1. The state setter
 * cancels any pending tick and asks for a redraw. While blinking, onDraw posts tickRunnable every
 * 500 ms, and each tick bumps frame and redraws, so the loop keeps itself going until state
 * changes or the view is detached. Even frames fill the circle with accentColor and odd frames
 * with secondaryColor.
 */
package com.belvatia.activity.widget.voicewave.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.belvatia.xxb.composition.R

class OriAudioPlayer(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var frame = 0

    private var primaryColor = Color.parseColor("#01AFFE")
    private var accentColor = Color.parseColor("#FFC057")
    private var secondaryColor = Color.parseColor("#FBD089")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    /**
     * One blink step: advancing frame flips the even/odd colour choice in onDraw, and the redraw
     * it causes posts the next tick.
     */
    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            frame++
            invalidate()
        }
    }

    // 0: idle (play icon), 1: blinking (stop icon)
    var state: Int = 0
        set(state) {
            // Setting state while blinking restarts frame at 0, so the next blink begins on the
            // even, accentColor frame.
            if (field == 1) {
                frame = 0
            }
            field = state
            // Drops a queued tick so it cannot redraw or re-arm the loop after the change.
            removeCallbacks(tickRunnable)
            invalidate()
        }

    private var playBitmap: Bitmap? = null
    private var stopBitmap: Bitmap? = null

    init {
        paint.color = primaryColor
        paint.style = Paint.Style.FILL
        playBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_word_audio_play)
        stopBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_word_audio_stop)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tickRunnable)
    }

    override fun onDraw(canvas: Canvas?) {
        when (state) {
            0 -> {
                paint.color = primaryColor
                // Centre and radius use integer halves of the measured size, e.g. a 101 px wide
                // view gives centre x 50 and radius 50; the radius follows width only.
                canvas?.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), (measuredWidth / 2).toFloat(), paint)
                playBitmap?.let {
                    // Centres the icon: a 120 px view with a 48 px bitmap draws it at offset 36.
                    canvas?.drawBitmap(it, (measuredWidth - it.width) * 1.0f / 2, (measuredHeight - it.height) * 1.0f / 2, paint)
                }
            }
            1 -> {
                if (frame % 2 == 0) {
                    paint.color = accentColor
                } else {
                    paint.color = secondaryColor
                }

                canvas?.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), (measuredWidth / 2).toFloat(), paint)
                stopBitmap?.let {
                    canvas?.drawBitmap(it, (measuredWidth - it.width) * 1.0f / 2, (measuredHeight - it.height) * 1.0f / 2, paint)
                }

                // Re-arms the blink loop on every draw in this state; the setter and
                // onDetachedFromWindow remove it.
                postDelayed(tickRunnable, 500L)
            }
            else -> {
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bounds.left = (0).toFloat()
        bounds.top = (0).toFloat()
        bounds.right = measuredWidth.toFloat()
        bounds.bottom = measuredHeight.toFloat()
    }

}
