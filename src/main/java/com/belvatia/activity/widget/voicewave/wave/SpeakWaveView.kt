/*
 * Animated voice waveform view that, while running, redraws every frame, drawing four sine-shaped
 * paths whose height follows the volume passed to setVolume. start() clears the cached geometry
 * and restarts the clock. The next onDraw rebuilds the point arrays through initWaves, eases the
 * current amplitude toward the target, samples computeWaveFactor across the width and strokes each
 * path with its own scale, width and alpha. stop() only clears the running flag, so the following
 * frame paints the background over the waves and the redraw loop ends.
 */
package com.belvatia.activity.widget.voicewave.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import com.belvatia.activity.R

class SpeakWaveView : View {

    /**
     * 波的宽度
     */
    private var lineWidth: Int
    /**
     * 子波的宽度
     */
    private var subLineWidth: Int

    private val defaultPointCount = 64
    /**
     * Milliseconds per unit of phase time in onDraw. At 250 the sine phase completes one cycle
     * every 500 ms, because the phase wraps every 2 units.
     */
    private val defaultMoveSpeed = 250f
    private val defaultSensibility = 5
    private val waveCount = 4

    /**
     * 背景色
     */
    private var backgroundColor: Int = -0x1
    /**
     * 线条颜色
     */
    private var lineColor: Int = Color.parseColor("#01AFFE")
    /**
     * 曲线上点的个数
     */
    private var pointCount = 64
    /**
     * 曲线移动速度(该值越大越慢)
     */
    private var moveSpeed = 250f
    /**
     * 目标振幅(10~100)
     */
    private var volume: Int = 10
    /**
     * 灵敏度(1~10)
     */
    private var sensibility: Int = 5

    private var paint: Paint = Paint()

    private var startTime: Long = 0

    private var running: Boolean = false

    /**
     * 当前振幅
     */
    private var amplitude: Float = 0.toFloat()
    /**
     * 振幅每帧变化的步长
     */
    private var volumeStep: Float = 0.toFloat()

    private var xPositions: FloatArray? = null
    private var normalizedX: FloatArray? = null

    private var centerY: Int = 0
    private var halfHeight: Float = 0.toFloat()

    private var introDone = false
    private var introOffset = 0
    private var fadeFactor: Float = 0.toFloat()

    /**
     * Per-path scale on the sampled height. Index 0 is the main wave, and the negative last entry
     * flips its wave about the centre line.
     */
    private val waveFactors = floatArrayOf(0.6f, 0.35f, 0.1f, -0.1f)

    /**
     * Caches the edge-damping factor per sample, keyed by x × 1000 truncated to an int, so
     * Math.pow runs only once per distinct x.
     */
    private val recessionFactors = SparseArray<Double>()

    private val wavePaths = ArrayList<Path>()

    private var introStarted: Boolean = false

    private val nextFadeFactor: Float
        get() {
            if (!introStarted) {
                return 1.0f
            }

            if (fadeFactor < 1.0f) {
                fadeFactor += 0.02f
            } else {
                fadeFactor = 1.0f
            }

            return fadeFactor
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val a1 = context.obtainStyledAttributes(attrs, R.styleable.SpeakWaveView)
        lineWidth = a1.getDimensionPixelSize(R.styleable.SpeakWaveView_lineWidth, 4)
        subLineWidth = a1.getDimensionPixelSize(R.styleable.SpeakWaveView_subLineWidth, 2)
        a1.recycle()

        paint.isDither = true
        paint.isAntiAlias = true

        for (i in 0 until waveCount) {
            wavePaths.add(Path())
        }

        backgroundColor = -0x1
        pointCount = defaultPointCount
        lineColor = Color.parseColor("#01AFFE")
        moveSpeed = defaultMoveSpeed
        sensibility = defaultSensibility
    }

    private fun clampSensibility() {
        if (sensibility > 10) {
            sensibility = 10
        }
        if (sensibility < 1) {
            sensibility = 1
        }
    }

    private fun clampVolume() {
        if (volume > 100) {
            volume = 100
        }
    }

    /**
     * Nulling xPositions forces initWaves to run on the next onDraw, which picks up the current
     * size and sensibility.
     */
    private fun resetIntroState() {
        introOffset = 0
        fadeFactor = 0.0f
        introDone = false
        xPositions = null
    }

    /**
     * Every path restarts at the left edge on the centre line before this frame's points are
     * appended.
     */
    private fun resetPaths() {
        for (i in wavePaths.indices) {
            wavePaths[i].reset()
            wavePaths[i].moveTo(0.0f, centerY.toFloat())
        }
    }

    /**
     * Moves amplitude one volumeStep toward volume per frame and snaps to volume once within a
     * step. For example, from 0 toward 10 with a step of 1.75 it goes 0, 1.75, … 8.75, then 10.
     */
    private fun updateAmplitude() {
        if (amplitude < volume - volumeStep) {
            amplitude += volumeStep
        } else if (amplitude > volume + volumeStep) {
            if (amplitude < volumeStep * 2) {
                amplitude = volumeStep * 2
            } else {
                amplitude -= volumeStep
            }
        } else {
            amplitude = volume.toFloat()
        }
    }

    fun start() {
        resetIntroState()
        running = true
        startTime = System.currentTimeMillis()
        invalidate()
    }

    fun stop() {
        running = false
    }

    override fun onDraw(canvas: Canvas?) {
        if (null == canvas) {
            return
        }

        // Phase time is elapsed milliseconds divided by moveSpeed. For example, 1000 ms at 250
        // gives 4.0.
        val elapsedTime = (System.currentTimeMillis() - startTime).toFloat() / moveSpeed

        // Geometry is built lazily on the first frame after start(), or whenever an array is
        // missing.
        if ((xPositions?.isEmpty() ?: true)
                || (normalizedX?.isEmpty() ?: true)) {
            initWaves(canvas)
        }

        // drawIntro returns true when no intro is pending. Only then are the wave paths rebuilt
        // and drawn for this frame.
        if (drawIntro(canvas)) {
            resetPaths()
            updateAmplitude()
            var i = 0
            // The loop is inclusive because the arrays hold pointCount + 1 samples, so the last
            // sample lands on the right edge.
            while (i <= pointCount) {
                // If either array is null or empty, onDraw returns here without drawing or
                // requesting another frame.
                xPositions?.takeUnless { it.isEmpty() }?.apply {
                    val x = this[i]
                    normalizedX?.takeUnless { it.isEmpty() }?.apply {
                        val y = (halfHeight * computeWaveFactor(this[i], elapsedTime)).toFloat()
                        for (j in wavePaths.indices) {
                            // Offset from the centre line. For example, with halfHeight 100, a
                            // sample value of 1, factor 0.6 and amplitude 50, this gives 100 × 0.6
                            // × 50 × 0.01 = 30 px.
                            val multiplier = y * waveFactors[j] * amplitude * .01f
                            wavePaths[j].lineTo(x, centerY + multiplier)
                        }
                    } ?: return
                } ?: return
                i++
            }

            for (i in wavePaths.indices) {
                wavePaths[i].moveTo(width.toFloat(), centerY.toFloat())
            }

            // The main path gets the full stroke and alpha up to 255. The others are thinner and
            // capped at alpha 100, both scaled by the fade factor.
            for (i in wavePaths.indices) {
                if (i == 0) {
                    paint.strokeWidth = lineWidth.toFloat()
                    paint.alpha = (255 * nextFadeFactor).toInt()
                } else {
                    paint.strokeWidth = subLineWidth.toFloat()
                    paint.alpha = (100 * nextFadeFactor).toInt()
                }

                canvas.drawPath(wavePaths[i], paint)
            }
        }

        // While running, invalidate keeps requesting frames. Once stopped, drawWaves paints the
        // background over what was just drawn.
        if (running) {
            invalidate()
        } else {
            drawWaves(canvas)
        }
    }

    fun setBackGroundColor(color: Int) {
        this.backgroundColor = color
    }

    fun setLineColor(color: Int) {
        this.lineColor = color
    }

    fun setMoveSpeed(speed: Float) {
        this.moveSpeed = speed
    }

    fun setSensibility(sensibility: Int) {
        this.sensibility = sensibility
        clampSensibility()
    }

    /**
     * 设置音量值
     * @param v 0~100
     */
    fun setVolume(v: Int) {
        // Values at or below 10 are raised to 10. A change no larger than volumeStep is ignored,
        // and volumeStep is 0 until the first frame, so any change counts before then.
        var v = v
        if (v <= 10) {
            v = 10
        }

        if (Math.abs(volume - v) > volumeStep) {
            volume = v
            clampVolume()
        }
    }

    private fun initWaves(canvas: Canvas) {
        val canvasWidth = canvas.width
        val canvasHeight = canvas.height
        // centerY is the integer half height used for path coordinates, and halfHeight is the
        // float used to scale samples.
        centerY = height shr 1
        halfHeight = height / 2.0f
        // Amplitude moves by 0.35 × sensibility per frame, which is 1.75 at the default of 5. At
        // that rate, rising from 10 to 100 takes 52 frames.
        volumeStep = 0.35f * sensibility

        xPositions = FloatArray(pointCount + 1)
        normalizedX = FloatArray(pointCount + 1)
        // Maps the screen x to the range −2 to 2. With width 640 and 64 points the spacing is 10
        // px, and x = 320 maps to 320 / 640 × 4 − 2 = 0.
        val r = width.toFloat() / pointCount
        for (i in 0..pointCount) {
            var x = i * r
            xPositions?.set(i, x)
            x = (x / width.toFloat() * 4 - 2).toFloat()
            normalizedX?.set(i, x)
        }

        paint.style = Paint.Style.STROKE
        paint.color = lineColor
        paint.strokeWidth = lineWidth.toFloat()
    }

    /**
     * Fills with backgroundColor and draws the freshly reset paths, which contain only a move, so
     * only the background shows.
     */
    private fun drawWaves(canvas: Canvas?) {
        try {
            canvas?.apply {
                drawColor(backgroundColor)

                resetPaths()
                for (i in wavePaths.indices) {
                    drawPath(wavePaths[i], paint)
                }
            } ?: setVisibility(View.INVISIBLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun drawIntro(canvas: Canvas): Boolean {
        if (introDone || !introStarted) {
            return true
        }

        wavePaths[0].moveTo(0.0f, centerY.toFloat())
        wavePaths[1].moveTo(width.toFloat(), centerY.toFloat())

        for (x in 1..pointCount) {
            val offset = (introOffset * x / pointCount).toFloat()
            wavePaths[0].lineTo(offset, centerY.toFloat())
            wavePaths[1].lineTo(width - offset, centerY.toFloat())
        }

        wavePaths[0].moveTo((width / 2).toFloat(), centerY.toFloat())
        wavePaths[1].moveTo((width / 2).toFloat(), centerY.toFloat())

        introOffset += width / 60

        canvas.drawPath(wavePaths[0], paint)
        canvas.drawPath(wavePaths[1], paint)

        if (introOffset > width / 2) {
            introDone = true
            return true
        }

        return false
    }

    /**
     * 通过图像公式计算当前X点所对应的Y点
     * @param x 当x坐标
     * @param t 相位
     * @return y坐标
     */
    private fun computeWaveFactor(x: Float, t: Float): Double {
        val i = (x * 1000).toInt()
        //y轴不是连续的变化，下一点依据上一点而定，在此基础上，x点每变化一次，乘以一个比例因子，让点趋势于一条稳定的正弦线
        val d = recessionFactors.indexOfKey(i)
        val v: Double
        if (d >= 0) {
            v = recessionFactors.get(i)
        } else {
            // The damping is 1 at x = 0 and 4 / 20 = 0.2 at x = ±2, so the wave tapers toward both
            // edges.
            v = 4 / (4 + Math.pow(x.toDouble(), 4.0))
            recessionFactors.put(i, v)
        }
        // The phase is (t % 2) × π, so the wave shifts by one full cycle each time t grows by 2.
        val y = Math.sin(Math.PI * x.toDouble() - t.toDouble() % 2 * Math.PI)
        return y * v
    }

}
