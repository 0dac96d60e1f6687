/*
 * Shows a countdown as hours, minutes and seconds, either as six single-digit boxes with a unit
 * character after each pair or as three two-digit boxes separated by colons. The constructor reads
 * styling attributes and measures text once. onMeasure lays out the box rectangles and text
 * baselines, and onDraw paints boxes, digits and separators from the current hours, minutes and
 * seconds. Attaching to a window starts a main-thread coroutine that calls setTime once a second
 * with a shrinking remainingSeconds, and detaching cancels it. setTime splits a second count into
 * fields, notifies the listener and invalidates.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.R
import com.belvatia.activity.utils.CalendarUtils
import com.belvatia.activity.utils.DimensionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CustomCountDownTimerView : View {

    /**
     * These defaults are converted from dp to pixels once, at construction, and are replaced by
     * XML attribute values when those are present.
     */
    private var boxColor = Color.parseColor("#33FF7C64")
    private var cornerRadius = DimensionUtils.dpToPx(2f).toFloat()
    private var textColor = Color.parseColor("#FF7C64")
    private var digitTextSize = DimensionUtils.dpToPx(15f).toFloat()
    private var unitColor = Color.parseColor("#7D8289")
    private var unitTextSize = DimensionUtils.dpToPx(11f).toFloat()
    private var digitWidth = DimensionUtils.dpToPx(14f)
    private var boxGap = DimensionUtils.dpToPx(2f)
    private var groupGap = DimensionUtils.dpToPx(20f)

    /**
     * The split of the current second count, written by setTime and read by onDraw. Hours are not
     * capped, so 123 hours puts "12" in the hour tens slot.
     */
    private var hours = 0
    private var minutes = 0
    private var seconds = 0

    //0:每位数字单独一个框并带时分秒单位，1:每组一个框并用冒号分隔
    private var displayMode = 0

    /**
     * Box rectangles in view pixels, set by onMeasure. In displayMode 1 only the three tens boxes
     * are laid out, and each holds a whole two-digit group.
     */
    private val  hourTensBox = RectF()
    private val  hourOnesBox = RectF()
    private val  minuteTensBox = RectF()
    private val  minuteOnesBox = RectF()
    private val  secondTensBox = RectF()
    private val  secondOnesBox = RectF()

    /**
     * One Paint serves both measuring and drawing, so each section of onDraw sets color, size and
     * typeface itself rather than relying on earlier paint state.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The heights come from font metrics (bottom minus top) in the constructor, and onMeasure
     * derives the two baselines from them.
     */
    private var textHeight: Float = 0f
    private var digitBaseline: Float = 0f
    private var separatorWidth: Float = 0f
    private var unitHeight: Float = 0f
    private var unitOffset: Float = 0f
    private var unitBaseline: Float = 0f

    /**
     * Parent of the tick coroutine. startTick replaces it and detaching cancels it, so at most one
     * loop runs.
     */
    private var job: Job? = null
    //时间戳-秒级
    var targetTimestamp = -1L
    /**
     * Next value the tick loop passes to setTime. It is recomputed from targetTimestamp on attach
     * when that is not -1; otherwise it stays one less than the last setTime argument.
     */
    private var remainingSeconds = 0

    /**
     * Receives every value passed to setTime, whether it comes from the tick loop or from an
     * outside caller.
     */
    private var listener: ((Int) -> Unit)? = null

    /**
     * Attributes are read by raw position in the CustomCountDownTimerView styleable, so each index
     * must match the declared attribute order. unitTextSize is not read and keeps its default.
     */
    constructor(context: Context,attributeSet: AttributeSet) : super(context,attributeSet) {
        DimensionUtils.dpToPx(3f)
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomCountDownTimerView)
        boxColor = typedArray.getColor(1, boxColor)
        cornerRadius = typedArray.getDimensionPixelOffset(2, cornerRadius.toInt()).toFloat()
        textColor = typedArray.getColor(3, textColor)
        digitTextSize = typedArray.getDimensionPixelSize(7, digitTextSize.toInt()).toFloat()
        digitWidth = typedArray.getDimensionPixelOffset(6, digitWidth)
        boxGap = typedArray.getDimensionPixelOffset(4, boxGap)
        groupGap = typedArray.getDimensionPixelOffset(5, groupGap)
        unitColor = typedArray.getColor(8, unitColor)
        displayMode = typedArray.getInt(0, 0)
        typedArray.recycle()
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textSize = digitTextSize
        // Digit height is measured with the bold typeface at digitTextSize. The paint is then
        // switched to unitTextSize, so the separator width and unit height below use the unit
        // font.
        textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        paint.textSize = unitTextSize
        separatorWidth = if(displayMode == 0){
            paint.measureText("时")
        }else{
            paint.measureText(":")
        }
        unitHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        // Offsets the unit or colon by half of the room the separator leaves free in groupGap,
        // which centres it in the gap after a group.
        unitOffset = (groupGap - separatorWidth) / 2
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // With a target set, the remaining time comes from the clock, so time spent detached is
        // subtracted; a target 90 seconds after now gives 90. Without a target, the count resumes
        // from the stored remainingSeconds.
        if(targetTimestamp != -1L){
            val now = CalendarUtils.now()
            remainingSeconds = (targetTimestamp - now.millis / 1000).toInt()
        }
        startTick()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the parent job stops the loop, so no setTime or invalidate runs on a detached
        // view.
        job?.cancel()
    }

    /**
     * Boxes are drawn first, then digits and units over them. Each digit is centred in its box by
     * adding half the unused width to the box's left edge; a 40px box with a 22px glyph gives a
     * 9px offset.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            paint.color = boxColor
            //绘制胶囊框
            drawRoundRect(hourTensBox, cornerRadius, cornerRadius, paint)
            if(displayMode == 0){
                drawRoundRect(hourOnesBox, cornerRadius, cornerRadius, paint)
            }
            drawRoundRect(minuteTensBox, cornerRadius, cornerRadius, paint)
            if(displayMode == 0){
                drawRoundRect(minuteOnesBox, cornerRadius, cornerRadius, paint)
            }
            drawRoundRect(secondTensBox, cornerRadius, cornerRadius, paint)
            if(displayMode == 0){
                drawRoundRect(secondOnesBox, cornerRadius, cornerRadius, paint)
            }

            paint.color = textColor
            paint.textSize = digitTextSize
            // Mode 0 draws digits in the regular typeface and mode 1 draws them in bold, while
            // textHeight was measured in bold.
            paint.typeface = if(displayMode == 0) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
            val tensHour = (hours / 10).toString()
            val onesHour = (hours % 10).toString()
            if(displayMode == 0){
                val hourTensMargin = (digitWidth - paint.measureText(tensHour)) / 2
                drawText(tensHour, hourTensBox.left + hourTensMargin, digitBaseline, paint)
                val hourOnesMargin = (digitWidth - paint.measureText(onesHour)) / 2
                drawText(onesHour, hourOnesBox.left + hourOnesMargin, digitBaseline, paint)
            }else{
                // In mode 1 both digits form one string centred in the single group box, so 7
                // hours is drawn as "07".
                val hourTotal = tensHour + onesHour
                val hourMargin = (digitWidth - paint.measureText(hourTotal)) / 2
                drawText(hourTotal, hourTensBox.left + hourMargin, digitBaseline, paint)
            }
            val tensMinute = (minutes / 10).toString()
            val onesMinute = (minutes % 10).toString()
            if(displayMode == 0){
                val minutesTensMargin = (digitWidth - paint.measureText(tensMinute)) / 2
                drawText(tensMinute, minuteTensBox.left + minutesTensMargin, digitBaseline, paint)
                val minutesOnesMargin = (digitWidth - paint.measureText(onesMinute)) / 2
                drawText(onesMinute, minuteOnesBox.left + minutesOnesMargin, digitBaseline, paint)
            }else{
                val minuteTotal = tensMinute + onesMinute
                val minuteMargin = (digitWidth - paint.measureText(minuteTotal)) / 2
                drawText(minuteTotal, minuteTensBox.left + minuteMargin, digitBaseline, paint)
            }
            val tensSecond = (seconds / 10).toString()
            val onesSecond = (seconds % 10).toString()
            if(displayMode == 0){
                val secondTensMargin = (digitWidth - paint.measureText(tensSecond)) / 2
                drawText(tensSecond, secondTensBox.left + secondTensMargin, digitBaseline, paint)
                val secondOnesMargin = (digitWidth - paint.measureText(onesSecond)) / 2
                drawText(onesSecond, secondOnesBox.left + secondOnesMargin, digitBaseline, paint)
            }else{
                val secondTotal = tensSecond + onesSecond
                val secondMargin = (digitWidth - paint.measureText(secondTotal)) / 2
                drawText(secondTotal, secondTensBox.left + secondMargin, digitBaseline, paint)
            }

            paint.color = unitColor
            paint.textSize = unitTextSize
            // In mode 0 a unit follows each ones box. In mode 1 only two colons are drawn, after
            // the hour and minute boxes.
            if(displayMode == 0){
                drawText("时", hourOnesBox.right + unitOffset, unitBaseline, paint)
                drawText("分", minuteOnesBox.right + unitOffset, unitBaseline, paint)
                drawText("秒", secondOnesBox.right + unitOffset, unitBaseline, paint)
            }else{
                drawText(":", hourTensBox.right + unitOffset, unitBaseline, paint)
                drawText(":", minuteTensBox.right + unitOffset, unitBaseline, paint)
            }
        }
    }

    /**
     * The super call supplies measuredHeight, which every box uses as its full height. Boxes run
     * left to right, with boxGap between the two digits of a group and groupGap between groups.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(displayMode == 0){
            hourTensBox.left = 0f
            hourTensBox.top = 0f
            hourTensBox.right = digitWidth.toFloat()
            hourTensBox.bottom = measuredHeight.toFloat()

            hourOnesBox.left = hourTensBox.right + boxGap
            hourOnesBox.top = 0f
            hourOnesBox.right = hourOnesBox.left + digitWidth
            hourOnesBox.bottom = measuredHeight.toFloat()

            minuteTensBox.left = hourOnesBox.right + groupGap
            minuteTensBox.top = 0f
            minuteTensBox.right = minuteTensBox.left + digitWidth
            minuteTensBox.bottom = measuredHeight.toFloat()

            minuteOnesBox.left = minuteTensBox.right + boxGap
            minuteOnesBox.top = 0f
            minuteOnesBox.right = minuteOnesBox.left + digitWidth
            minuteOnesBox.bottom = measuredHeight.toFloat()

            secondTensBox.left = minuteOnesBox.right + groupGap
            secondTensBox.top = 0f
            secondTensBox.right = secondTensBox.left + digitWidth
            secondTensBox.bottom = measuredHeight.toFloat()

            secondOnesBox.left = secondTensBox.right + boxGap
            secondOnesBox.top = 0f
            secondOnesBox.right = secondOnesBox.left + digitWidth
            secondOnesBox.bottom = measuredHeight.toFloat()
        }else{
            hourTensBox.left = 0f
            hourTensBox.top = 0f
            hourTensBox.right = digitWidth.toFloat()
            hourTensBox.bottom = measuredHeight.toFloat()

            minuteTensBox.left = hourTensBox.right + groupGap
            minuteTensBox.top = 0f
            minuteTensBox.right = minuteTensBox.left + digitWidth
            minuteTensBox.bottom = measuredHeight.toFloat()

            secondTensBox.left = minuteTensBox.right + groupGap
            secondTensBox.top = 0f
            secondTensBox.right = secondTensBox.left + digitWidth
            secondTensBox.bottom = measuredHeight.toFloat()
        }
        // Baselines sit a quarter of the font height below the centre as an approximate vertical
        // centring. measuredHeight / 2 is integer division.
        val center = measuredHeight / 2
        digitBaseline = center + textHeight / 4
        unitBaseline = center + unitHeight / 4
        // The width counts one more groupGap than there are gaps between groups, which leaves room
        // for the last unit. With the dp defaults, mode 0 gives 6 times 14 plus 3 times 20 plus 3
        // times 2, which is 150dp.
        if(displayMode == 0){
            setMeasuredDimension(digitWidth * 6 + groupGap * 3 + boxGap * 3, measuredHeight)
        }else{
            setMeasuredDimension(digitWidth * 3 + groupGap * 3+ boxGap * 3, measuredHeight)
        }
    }

    fun setListener(listener: ((Int) -> Unit)? = null) {
        this.listener = listener
    }

    /**
     * Splits leftSecond by integer division: 3725 gives 1 hour, 2 minutes and 5 seconds. It also
     * sets remainingSeconds to 3724 for the next tick.
     */
    fun setTime(leftSecond: Int) {
        //计算时分秒
        hours = (leftSecond / 3600)
        minutes = (leftSecond - hours * 3600) / 60
        seconds = (leftSecond - hours * 3600 - minutes * 60)
        remainingSeconds = leftSecond - 1
        // When called from the tick, the listener runs on the main thread.
        listener?.invoke(leftSecond)
        invalidate()
    }

    /**
     * Cancels any previous loop before creating a new Job, so repeated attaches do not stack
     * loops. The loop calls setTime and then waits one second on Dispatchers.Main. Since setTime
     * lowers remainingSeconds by one, the loop's last call is setTime(1), and nothing runs if
     * remainingSeconds starts at 0 or below.
     */
    private fun startTick() {
        job?.cancel()
        job = Job()
        CoroutineScope(Dispatchers.Main + job!!).launch {
            while (remainingSeconds > 0) {
                setTime(remainingSeconds)
                delay(1_000)
            }
        }
    }
}
