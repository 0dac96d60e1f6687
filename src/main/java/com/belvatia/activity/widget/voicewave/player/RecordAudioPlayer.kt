/*
 * Draws a round button with three looks: a play icon when idle (state 0), the score as white text
 * or the play icon when showing a result (state 1), and a blinking stop icon (state 2). setScore
 * stores the score and switches to state 1. The state setter refuses states 1 and 2 while score is
 * -1 and clears the score whenever 0 is requested. In state 2, onDraw posts tickRunnable every 500
 * ms and each tick bumps frame and redraws, so blinking runs until the state changes or the view
 * is detached.
 */
package com.belvatia.activity.widget.voicewave.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

class RecordAudioPlayer(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var frame = 0

    private var defaultColor = Color.parseColor("#D0D1D3")
    private var lowColor = Color.parseColor("#FF7C64")
    private var midColor = Color.parseColor("#FFC057")
    private var highColor = Color.parseColor("#00DEAB")
    private var playingColor = Color.parseColor("#01AFFE")
    private var errorColor = Color.parseColor("#FF9C89")

    private var altMidColor = Color.parseColor("#FBD089")
    private var altHighColor = Color.parseColor("#3FE3BE")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    /**
     * -1 means no score; the state setter reads it as the signal that only state 0 is allowed.
     */
    private var score: Int = -1
    private var showScore: Boolean = true

    // 0: idle, 1: showing score, 2: blinking (stop icon); without a score only 0 is allowed
    var state: Int = 0
        set(state) {
            // Example: with score -1, setting 2 stores 0; after setScore(85), setting 2 stores 2.
            field = if (state != 0 && score == -1) 0 else state
            if (field == 2) {
                frame = 0
            }
            // Tests the requested value, not field, so asking for 0 always drops the score and
            // later requests for 1 or 2 are refused until setScore runs again.
            if (state == 0) {
                score = -1
            }
            // Cancels any queued tick so blinking stops as soon as the state leaves 2.
            removeCallbacks(tickRunnable)
            invalidate()
        }

    /**
     * When true, every state keeps the playingColor fill set at the top of onDraw; only when false
     * are the fills below picked by state and score.
     */
    private var colorByScore: Boolean = true

    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            frame++
            invalidate()
        }
    }

    private var playBitmap: Bitmap? = null
    private var stopBitmap: Bitmap? = null

    init {
        paint.color = defaultColor
        paint.style = Paint.Style.FILL
        paint.textSize = DimensionUtils.dpToPx(21f).toFloat()
        paint.typeface = Typeface.DEFAULT_BOLD
        playBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_word_record_audio_play)
        stopBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_word_audio_stop)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tickRunnable)
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = playingColor
        when (state) {
            0 -> {
                if (!colorByScore) {
                    paint.color = defaultColor
                }

                canvas?.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), (measuredWidth / 2).toFloat(), paint)
                playBitmap?.let {
                    canvas?.drawBitmap(it, (measuredWidth - it.width) * 1.0f / 2, (measuredHeight - it.height) * 1.0f / 2, paint)
                }
            }
            1 -> {
                if (!colorByScore) {
                    // Score bands: 0–59 low, 60–79 mid, 80–100 high; anything outside 0..100, such
                    // as 105, falls back to lowColor.
                    paint.color = when (score) {
                        in 0..59 -> {
                            lowColor
                        }
                        in 60..79 -> {
                            midColor
                        }
                        in 80..100 -> {
                            highColor
                        }
                        else -> {
                            lowColor
                        }
                    }
                }

                canvas?.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), (measuredWidth / 2).toFloat(), paint)
                if (showScore) {
                    paint.color = Color.WHITE
                    val w = paint.measureText(score.toString())
                    // Ascent is negative, so with ascent -20 and descent 5, h is 15 and the
                    // baseline sits 7.5 px below centre, which centres the digits vertically.
                    val h = -paint.ascent() - paint.descent()
                    // Centres the measured text width, e.g. 44 px of text in a 120 px view starts
                    // at 38.
                    canvas?.drawText(score.toString(), (measuredWidth - w) / 2, measuredHeight / 2 + h / 2, paint)
                } else {
                    playBitmap?.let {
                        canvas?.drawBitmap(it, (measuredWidth - it.width) * 1.0f / 2, (measuredHeight - it.height) * 1.0f / 2, paint)
                    }
                }
            }
            2 -> {
                if (!colorByScore) {
                    // Even frames use the same band colour as state 1 and odd frames use its
                    // paired colour, e.g. score 72 alternates midColor and altMidColor every 500
                    // ms.
                    if (frame % 2 == 0) {
                        paint.color = when (score) {
                            in 0..59 -> {
                                lowColor
                            }
                            in 60..79 -> {
                                midColor
                            }
                            in 80..100 -> {
                                highColor
                            }
                            else -> {
                                lowColor
                            }
                        }
                    } else {
                        paint.color = when (score) {
                            in 0..59 -> {
                                errorColor
                            }
                            in 60..79 -> {
                                altMidColor
                            }
                            in 80..100 -> {
                                altHighColor
                            }
                            else -> {
                                errorColor
                            }
                        }
                    }
                }

                canvas?.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), (measuredWidth / 2).toFloat(), paint)
                stopBitmap?.let {
                    canvas?.drawBitmap(it, (measuredWidth - it.width) * 1.0f / 2, (measuredHeight - it.height) * 1.0f / 2, paint)
                }

                // Re-arms the blink loop on each state-2 draw; the setter and onDetachedFromWindow
                // remove it.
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

    fun setScore(score: Int) {
        this.score = score
        // Goes through the state setter, so the score is already set when the -1 check runs, and
        // the view redraws at once.
        state = 1
    }

    fun setShowScore(showScore: Boolean) {
        // Changes only the flag and requests no redraw, so it shows on the next draw.
        this.showScore = showScore
    }

}
