/*
 * Draws a pill-shaped or circular button with a gradient shadow, a framed body, an optional
 * centred icon and a label with an optional leading icon. onMeasure clamps the shadow and sets
 * shadowSize, contentWidth and contentHeight, and every draw step reads those values. onDraw
 * paints in a fixed order (shadow, body, centre icon, label), so each layer covers the ones before
 * it. The enabled flag turns the body fill and the shadow grey, and while it is off, clicks go to
 * a separate listener instead of the normal one.
 */
package com.belvatia.activity.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.belvatia.activity.R.styleable
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlin.math.min

@SuppressLint("ClickableViewAccessibility")
class ShadowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private lateinit var gradientPaint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var borderPaint: Paint
    private lateinit var textPaint: Paint

    private var disableClickListener: View.OnClickListener? = null

    /**
     * Fraction of shadowSize left above the body. The shadow adds shadowSize * 1.48 to the height,
     * so with a 10px shadow there are 4.8px above the body and 10px below it.
     */
    private val verticalRatio = 0.48f

    /**
     * Fraction of shadowSize left on each side of the body. Pill mode keeps 0.88, and circle mode
     * overwrites it with 0.74 in onMeasure.
     */
    private var horizontalRatio = 0.88f

    /**
     * Set by onMeasure and read by drawButtonBody as the body's size.
     */
    private var contentWidth = 0

    private var contentHeight = 0

    private var shadowSize = 0

    /**
     * Unclamped shadow size from XML or setShadowSize. onMeasure recomputes shadowSize from it on
     * every pass.
     */
    private var requestedShadowSize = 0

    private val borderWidth: Int

    private val textSize: Int

    private var enabled = false

    private var useCustomFont: Boolean = false

    private var shadowColor = 0

    private val backgroundColor: Int

    private var primaryColor: Int = 0

    private val textColor: Int

    private var text: String? = null

    private val centerDrawable: Drawable?

    private val iconDrawable: Drawable?

    private var iconPadding = 0

    /**
     * 0 draws the four-part pill shadow and 1 draws a single circular shadow. Any other value
     * draws no shadow but still draws the body.
     */
    private val shapeMode: Int

    /**
     * 1 makes the label bold. A custom font set later replaces that typeface.
     */
    private val fontStyle: Int

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        isClickable = true
        val typedArray = context.obtainStyledAttributes(attrs, styleable.ShadowButton)
        // The defaults are given in dp and converted to pixels. The indices are positions in the
        // styleable.ShadowButton array.
        shadowSize = typedArray.getDimensionPixelSize(5, DimensionUtils.dpToPx(7f))
        requestedShadowSize = shadowSize
        borderWidth = typedArray.getDimensionPixelSize(9, DimensionUtils.dpToPx(3f))
        textSize = typedArray.getDimensionPixelSize(12, DimensionUtils.dpToPx(20f))
        // This local shadows the property. The property is assigned through setUseCustomFont after
        // the paints exist, because that method writes textPaint.typeface.
        val useCustomFont: Boolean = typedArray.getBoolean(14, false)
        shadowColor = typedArray.getColor(4, 0x406089EF)
        backgroundColor = typedArray.getColor(8, Color.WHITE)
        primaryColor = typedArray.getColor(7, ContextCompat.getColor(context, R.color.green))
        textColor = typedArray.getColor(11, Color.WHITE)
        text = typedArray.getString(10)
        enabled = typedArray.getBoolean(2, true)
        centerDrawable = typedArray.getDrawable(3)
        iconDrawable = typedArray.getDrawable(0)
        iconPadding = typedArray.getDimensionPixelSize(1, DimensionUtils.dpToPx(10f))
        shapeMode = typedArray.getInt(6, 0)
        fontStyle = typedArray.getInt(13, 0)
        typedArray.recycle()
        // Must run before setUseCustomFont, which touches the lateinit textPaint.
        initPaints()
        setUseCustomFont(useCustomFont)
    }

    private fun initPaints() {
        gradientPaint = Paint()
        gradientPaint.isAntiAlias = true
        gradientPaint.style = Paint.Style.FILL
        backgroundPaint = Paint()
        backgroundPaint.isAntiAlias = true
        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL
        // Copies the anti-aliasing and fill style. The colour is set again on every draw from the
        // enabled state.
        borderPaint = Paint(backgroundPaint)
        borderPaint.color = primaryColor
        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.color = textColor
        textPaint.textSize = textSize.toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        if (fontStyle == 1) {
            textPaint.typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * The body is offset by the shadow margins. For example, a 10px shadow in pill mode puts the
     * left edge at 8.8 and the top at 4.8. A corner radius of half the height gives round ends, or
     * a full circle when the body is square.
     */
    private fun drawButtonBody(canvas: Canvas) {
        val left = shadowSize * horizontalRatio
        val top = shadowSize * verticalRatio
        val right = left + contentWidth
        val bottom = top + contentHeight
        val bodyRectF = RectF(left, top, right, bottom)
        val cornerRadius = (contentHeight / 2).toFloat()
        canvas.drawRoundRect(bodyRectF, cornerRadius, cornerRadius, backgroundPaint)
        val borderWidth = borderWidth
        val rectF = RectF(
            left + borderWidth,
            top + borderWidth,
            right - borderWidth,
            bottom - borderWidth
        )
        // Shrinking the radius by borderWidth keeps the inner curve concentric. This leaves a ring
        // of backgroundColor of even width around the primaryColor fill.
        val radiusBorder = cornerRadius - borderWidth
        borderPaint.color = if (enabled) primaryColor else COLOR_DISABLE
        canvas.drawRoundRect(rectF, radiusBorder, radiusBorder, borderPaint)
    }

    /**
     * The shadow fills the whole measured area. Each gradient holds the shadow colour solid up to
     * stopPosition and then fades to transparent at the edge.
     */
    private fun drawShadow(canvas: Canvas) {
        val width = measuredWidth
        val height = measuredHeight
        // Half the height is both the x of the left cap's centre and the gradient radius.
        val centerX = (height / 2).toFloat()
        val radius = (height / 2).toFloat()
        // Fraction of the radius where the fade starts. For height 148 and shadow 10 it is (148 -
        // 14.8) * 0.9 / 148 = 0.81.
        val stopPosition = (height.toFloat() - shadowSize * (1 + verticalRatio)) * 0.9f / height.toFloat()
        var shadowColorNow = shadowColor
        if (!enabled) {
            shadowColorNow = COLOR_DISABLE
        }
        if (shapeMode == 1) {
            val centerY = radius
            // The last stop is white with its alpha cleared, so the fade ends fully transparent.
            val colors = intArrayOf(
                shadowColorNow,
                shadowColorNow,
                Color.WHITE and 0x00ffffff
            )
            val stops = floatArrayOf(0f, stopPosition, 1f)
            val shader = RadialGradient(
                centerX,
                centerY,
                radius,
                colors, stops,
                Shader.TileMode.CLAMP
            )
            gradientPaint.shader = shader
            canvas.drawCircle(centerX, centerY, centerX, gradientPaint)
        } else if (shapeMode == 0) {
            // Pill mode builds the shadow from four pieces that share the same colour stops.
            // Radial gradients fill the two end pieces, and linear gradients run outward from the
            // mid-height line across the straight top and bottom strips, so the fade lines up
            // where the pieces meet.
            val rightCenterX = (width - centerX).toInt().toFloat()
            val colors = intArrayOf(shadowColorNow, shadowColorNow, 0x00ffffff)
            val stops = floatArrayOf(0f, stopPosition, 1f)
            val gradientLeft = RadialGradient(
                centerX,
                radius,
                radius,
                colors, stops,
                Shader.TileMode.CLAMP
            )
            val gradientRight = RadialGradient(
                rightCenterX,
                radius,
                radius,
                colors, stops,
                Shader.TileMode.CLAMP
            )
            val gradientTop =
                LinearGradient(
                    centerX,
                    radius,
                    centerX,
                    0f,
                    colors, stops,
                    Shader.TileMode.CLAMP
                )
            val gradientBottom = LinearGradient(
                centerX,
                radius,
                centerX,
                height.toFloat(),
                colors, stops,
                Shader.TileMode.CLAMP
            )
            val pathLeft = Path()
            val rectFLeft = RectF(0f, 0f, centerX, height.toFloat())
            pathLeft.moveTo(centerX, 0f)
            pathLeft.lineTo(centerX, height.toFloat())
            // The arc runs from the bottom round the left to the top of the oval in rectFLeft,
            // joined to the vertical line at centerX. Filling closes the path back to its start.
            pathLeft.arcTo(rectFLeft, 90f, 180f, false)
            gradientPaint.style = Paint.Style.FILL
            gradientPaint.shader = gradientLeft
            canvas.drawPath(pathLeft, gradientPaint)
            val rectFRight = RectF(
                rightCenterX, 0f,
                width.toFloat(), height.toFloat()
            )
            val pathRight = Path()
            pathRight.moveTo(rightCenterX, 0f)
            pathRight.lineTo(rightCenterX, height.toFloat())
            // The negative sweep goes from the bottom round the right side to the top, mirroring
            // the left piece.
            pathRight.arcTo(rectFRight, 90f, -180f, false)
            gradientPaint.shader = gradientRight
            canvas.drawPath(pathRight, gradientPaint)
            // The top strip spans from the mid-height line to 0, matching gradientTop's direction,
            // so the fade is solid near the middle and clear at the top edge.
            val rectFTop = RectF(centerX, 0f, rightCenterX, centerX)
            gradientPaint.shader = gradientTop
            canvas.drawRect(rectFTop, gradientPaint)
            val rectFBottom = RectF(
                centerX, centerX,
                rightCenterX, height.toFloat()
            )
            gradientPaint.shader = gradientBottom
            canvas.drawRect(rectFBottom, gradientPaint)
        }
    }

    /**
     * The icon and text are centred together as one group. The icon starts at dx, and the text
     * centre is shifted right by half of the icon width plus padding. Example: width 300, text
     * 100, icon 40, padding 0 gives an icon at 80..120 and text at 120..220, a group centred on
     * 150. Padding counts only when the text is null or blank.
     */
    private fun drawLabel(canvas: Canvas) {
        if (TextUtils.isEmpty(text) && iconDrawable == null) {
            return
        }
        val iconDrawableLocal = iconDrawable
        val iconWidth = iconDrawableLocal?.intrinsicWidth ?: 0
        val iconHeight = iconDrawableLocal?.intrinsicHeight ?: 0
        val padding = if (iconDrawableLocal != null && text.isNullOrBlank()) iconPadding else 0
        if (iconDrawableLocal != null) {
            iconDrawableLocal.setBounds(0, 0, iconWidth, iconHeight)
            val dx =
                (measuredWidth - textPaint.measureText(text ?: "") - (padding + iconWidth)) / 2
            // Centred in the full height, then raised by half of the top shadow offset.
            val iconTop = (measuredHeight - iconHeight) / 2 - shadowSize * verticalRatio * 0.5f
            canvas.save()
            canvas.translate(dx, iconTop)
            iconDrawableLocal.draw(canvas)
            canvas.restore()
        }
        val fontMetrics = textPaint.fontMetrics
        // Distance from the middle of the font's box to its baseline. Adding it to a centre y
        // places the glyphs vertically centred.
        val baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        textPaint.color = textColor
        val x = measuredWidth / 2f + (iconWidth + padding) / 2f
        // Centre of the body: the top offset plus half of the body height. For height 148 and
        // shadow 10 that is 4.8 + 66.6 = 71.4, before adding the baseline.
        val y = shadowSize * verticalRatio + (measuredHeight - shadowSize * (1 + verticalRatio)) / 2 + baseline
        canvas.drawText(text ?: "", x.toFloat(), y, textPaint)
    }

    /**
     * Draws at intrinsic size, centred horizontally and raised like the label icon. It is drawn
     * before the label, so the label paints over it.
     */
    private fun drawCenterIcon(canvas: Canvas) {
        val drawable = centerDrawable ?: return
        val iconWidth = drawable.intrinsicWidth
        val iconHeight = drawable.intrinsicHeight
        val dx = (measuredWidth - iconWidth) * 1.0f / 2
        val dy = (measuredHeight - iconHeight) / 2 - shadowSize * verticalRatio * 0.5f
        drawable.setBounds(0, 0, iconWidth, iconHeight)
        canvas.save()
        canvas.translate(dx, dy)
        drawable.draw(canvas)
        canvas.restore()
    }

    fun getStatus(): Boolean {
        return enabled
    }

    /**
     * Only a redraw is needed, because the enabled state changes colours and not the size.
     */
    fun setStatus(status: Boolean) {
        enabled = status
        invalidate()
    }

    fun getText(): String? {
        return text
    }

    /**
     * No relayout is needed, because the measured size never depends on the text.
     */
    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun setDisableClickListener(listener: View.OnClickListener?) {
        disableClickListener = listener
    }

    fun setPrimaryColor(color: Int) {
        primaryColor = color
        invalidate()
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
        invalidate()
    }

    /**
     * Size changes the measured bounds, so this requests a layout. Storing the requested value
     * lets onMeasure clamp it again against each new height.
     */
    fun setShadowSize(size: Int) {
        shadowSize = size
        requestedShadowSize = size
        requestLayout()
    }

    /**
     * Each true call loads the typeface from assets again. False leaves the current typeface in
     * place.
     */
    fun setUseCustomFont(useCustomFont: Boolean) {
        this.useCustomFont = useCustomFont
        if (useCustomFont) {
            val typeface: Typeface = Typeface.createFromAsset(context.assets, "font/HYXiuYingJ.ttf")
            textPaint.typeface = typeface
        }
    }

    override fun onDraw(canvas: Canvas) {
        // With no shadow, both shadow margins are zero and the body fills the view.
        if (shadowSize != 0) {
            drawShadow(canvas)
        }
        drawButtonBody(canvas)
        drawCenterIcon(canvas)
        drawLabel(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Caps the shadow at a third of the offered height, e.g. 90px allows at most 30px. The cap
        // is taken from the requested size on each measure, so a later, larger measure restores it.
        shadowSize = requestedShadowSize
        if (shadowSize > heightSize / 3) {
            shadowSize = heightSize / 3
        }
        var newWidthSize: Int
        val newHeightSize: Int
        // Uses only the sizes of the specs, not their modes. Circle mode: target 100 with shadow
        // 10 gives 100 + 14.8, truncated to 114, for both width and height. The body is 100x100,
        // with 7.4px on each side.
        if (shapeMode == 1) {
            val targetSize = min(widthSize, heightSize)
            horizontalRatio = (verticalRatio + 1) * 1.0f / 2
            newWidthSize = targetSize + (shadowSize * (verticalRatio + 1) * 1.0f / 2 * 2).toInt()
            newHeightSize = targetSize + (shadowSize * (verticalRatio + 1)).toInt()
            contentWidth = targetSize
            contentHeight = targetSize
        } else {
            // Pill mode: width 300 and height 100 with shadow 10 give a measured 300x114 and a
            // body of 282x100.
            newWidthSize = widthSize
            newHeightSize = (heightSize + shadowSize * (1 + verticalRatio)).toInt()
            contentWidth = (newWidthSize - shadowSize * horizontalRatio * 2).toInt()
            contentHeight = heightSize
        }
        setMeasuredDimension(newWidthSize, newHeightSize)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (enabled) {
            // Only while enabled. Down dims the view to 0.8, and any other action, including
            // moves, restores 1.0.
            alpha = if (event.action == MotionEvent.ACTION_DOWN) {
                0.8f
            } else {
                1.0f
            }
        }
        // The superclass still handles the event, which leads to performClick for a tap.
        return super.onTouchEvent(event)
    }

    /**
     * When disabled, the normal click listener is not called. The disable listener is notified
     * instead, and false is returned.
     */
    override fun performClick(): Boolean {
        return if (enabled) {
            super.performClick()
        } else {
            disableClickListener?.onClick(this)
            false
        }
    }

    /**
     * Extends View.OnClickListener, so an instance can be passed to setDisableClickListener.
     */
    interface OnDisableClickListener : View.OnClickListener {
        override fun onClick(v: View)
    }

    companion object {

        /**
         * Used in place of primaryColor for the body fill and in place of shadowColor while the
         * button is disabled.
         */
        private const val COLOR_DISABLE = 0xFFD0D0D0.toInt()

    }

}
