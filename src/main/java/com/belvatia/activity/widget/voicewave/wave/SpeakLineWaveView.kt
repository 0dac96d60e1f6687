/*
 * Draws a row of rounded bars whose heights ripple as a cosine wave scaled by a smoothed volume.
 * setVolume sets a target, and each onDraw steps the smoothed value toward it. A looping
 * ValueAnimator rewrites every bar's rectangle from that value, and onDraw invalidates itself
 * while animating so the new rectangles reach the screen. start() begins both loops; stop()
 * cancels the animator and resets the smoothed level.
 */
package com.belvatia.activity.widget.voicewave.wave

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.belvatia.activity.R
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.utils.Logger

class SpeakLineWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    //动画是否执行中
    private var animating = false

    //目标音量
    private var targetVolume = 10

    //音量变化警戒
    private var volumeStep = 3.5f

    //被平滑过的音量
    private var smoothedVolume = 0f

    //对应画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    //对应动画
    private var animator: ValueAnimator? = null

    //波纹线条
    private val bars = ArrayList<Bar>()

    //自定义属性
    //波纹线条数
    private var barCount = 7
    //波纹线色
    private var barColor = Color.WHITE
    //每个波纹线宽
    private var barWidth = 5.dpToPx().toInt()
    //波纹线高
    private var barHeight = 34.dpToPx().toInt()
    //波纹线间距
    private var barSpacing = 5.dpToPx().toInt()
    //波纹方向
    private var direction = 1
    //动画周期
    private var animDuration = 800

    init{
        //自定义属性
        context.obtainStyledAttributes(attrs, R.styleable.SpeakLineWaveView).apply {
            // These are positional indexes into the SpeakLineWaveView styleable array, each
            // falling back to the default above; barCount is not read, so there are 7 bars.
            barColor = getColor(1, barColor)
            barWidth = getDimensionPixelSize(4, barWidth)
            barHeight = getDimensionPixelSize(2, barHeight)
            barSpacing = getDimensionPixelSize(3, barSpacing)
            direction = getInt(5, direction)
            animDuration = getInteger(0, animDuration)
        }.recycle()
        paint.style = Paint.Style.FILL
        paint.color = barColor

        repeat(barCount) {
            if (direction == 1){
                // Each bar starts as a barWidth-tall strip centred on y = 0, using integer halving
                // (15 px gives -7 to 7), so translating to centerY centres it; alpha steps from
                // 0.8 down to 0.2 across the bars, reversed when direction is not 1.
                bars.add(Bar(RectF(0f, -(barWidth / 2).toFloat(), barWidth.toFloat(), (barWidth / 2).toFloat()), 0.8f - it * 0.1f))
            }else{
                bars.add(Bar(RectF(0f, -(barWidth / 2).toFloat(), barWidth.toFloat(), (barWidth / 2).toFloat()), 0.2f + it * 0.1f))
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AnimatorHelper.cancelAnimator(animator)
        Logger.logError("SpeakLineWaveView  onDetachedFromWindow")
    }

    /**
     * Smoothing runs once per drawn frame, so the displayed level moves toward its target by at
     * most volumeStep per frame.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //平滑音量
        smoothVolume()
        //创建在 Y 轴上的中心点
        canvas?.let {
            val centerY = (canvas.height / 2)
            // Bars sit at index × (barSpacing + barWidth); an alpha of 0.8 becomes 204, and a
            // corner radius of half the width rounds both ends.
            bars.forEachIndexed {index, bar ->
                //保存画布状态
                canvas.save()
                //canvas无论进行多少次平移、扭曲，放大，缩小，旋转等操作，最终效果是相互叠加的，类似于PS的加入效果图层，
                //那么如何将画布状态回复到初始呢。Android提供了两个方法：void save()和void restore()。save 是保存当前的画布状态的快照入栈，restore()是从栈中取出并恢复已保存的快照。
                //translate()方法的第一个参数代表了左右移动的距离，正数表示当前原点坐标系向右平移，负数代表向左平移。第二个参数代表了上下移动的距离，正数表示当前原点坐标系向下平移，负数代表向上平移。所以，一个矩形如果原点坐标位于左上角，想在中间居中显示，那么只需要向右向下各移动矩形长宽的一半的距离就OK
                canvas.translate(index * (barSpacing + barWidth).toFloat(), centerY.toFloat())
                //设置当前画笔的透明度
                paint.alpha = (bar.alpha * 255).toInt()
                //画元角矩形
                canvas.drawRoundRect(bar.rect, (barWidth / 2).toFloat(), (barWidth / 2).toFloat(), paint)
                canvas.restore()
            }
        }
        //重绘制
        if (animating) invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Measure specs are ignored: the width is 7 bars plus 6 gaps (5 px each gives 65 px), and
        // the height is barHeight.
        setMeasuredDimension(barCount * barWidth + (barCount - 1) * barSpacing, barHeight)
    }

    fun setVolume(volume: Int) {
        //最低音量
        var tempVolume = (volume * 2)
        if (tempVolume <= 10) tempVolume = 10
        // Input is doubled and floored at 10; a change within 3.5 of the target is ignored, so
        // from target 10, volume 7 (14) updates it but volume 6 (12) does not. The cap at 100
        // applies only after this test.
        if (Math.abs(targetVolume - tempVolume) > volumeStep) {
            targetVolume = tempVolume
            clampTargetVolume()
        }
    }

    private fun clampTargetVolume() {
        if (targetVolume > 100) {
            targetVolume = 100
        }
    }

    private fun smoothVolume() {
        // From 0 toward a target of 20, this gives 3.5, 7, 10.5, 14, 17.5, then snaps to 20 once
        // within volumeStep.
        smoothedVolume = when {
            smoothedVolume < targetVolume - volumeStep -> smoothedVolume + volumeStep
            smoothedVolume > targetVolume + volumeStep -> if (smoothedVolume < 2 * volumeStep) 2 * volumeStep else smoothedVolume - volumeStep
            else -> targetVolume.toFloat()
        }
    }

    private fun startAnimator() {
        // One pass from 0 to 2 shifts the cosine phase by 2π, so each RESTART continues the ripple
        // without a jump, one cycle per animDuration.
        animator = ValueAnimator.ofFloat(0.0f, 2.0f).apply {
            duration = animDuration.toLong()
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART

            //addUpdateListener将定义的最小值和最大值,不断执行其中的计算，取获得界面属性(alpha、height、width)需要的内容
            addUpdateListener { animation ->
                //bar height follows a cosine wave scaled by the smoothed volume
                val floatValue = animation.animatedValue as Float
                // Direction 1 uses index + 1 and any other value uses barCount - index, reversing
                // the phase order so the ripple travels the other way.
                when (direction) {
                    // Full height is (1 + cos) × smoothed/200 × barHeight, which reaches barHeight
                    // at volume 100 and never drops below barWidth, then is halved for the
                    // symmetric rect; for example, barHeight 100, smoothed 50, index 3 and value 0
                    // give cos 0 = 1, height 50 and a rect from -25 to 25.
                    1 -> bars.forEachIndexed { index, bar ->
                        val updateHeight = Math.max((1 + Math.cos(Math.PI * ((index + 1) * 1.0f / 4 - 1 - floatValue))) * (smoothedVolume * 1.0f / 200) * barHeight, barWidth.toDouble()) / 2
                        //画布是以左上角为原点
                        bar.rect.top = -updateHeight.toFloat()
                        bar.rect.bottom = updateHeight.toFloat()
                    }
                    else -> bars.forEachIndexed { index, bar ->
                        val updateHeight = Math.max((1 + Math.cos(Math.PI * ((barCount - index) * 1.0f / 4 - 1 - floatValue))) * (smoothedVolume * 1.0f / 200) * barHeight, barWidth.toDouble()) / 2
                        //画布是以左上角为原点
                        bar.rect.top = -updateHeight.toFloat()
                        bar.rect.bottom = updateHeight.toFloat()
                    }
                }
            }
        }

        animator?.start()
    }

    //动画启动
    fun start() {
        // Setting animating before invalidate starts onDraw's self-invalidating loop, which keeps
        // smoothing and drawing while the animator reshapes the bars.
        animating = true
        invalidate()
        startAnimator()
    }

    //动画暂停
    fun stop() {
        animating = false
        // Clearing the smoothed level makes the next start grow from zero while targetVolume is
        // kept; the final invalidate draws one frame and, with animating false, ends the loop.
        smoothedVolume = 0f
        AnimatorHelper.cancelAnimator(animator)
        invalidate()
    }

    class Bar(val rect: RectF, val alpha: Float)
}
