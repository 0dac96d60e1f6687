/*
 * Draws a rounded badge in one of several layouts chosen by config.mode: a single text, two texts
 * on separate rounded segments, or the numeric state. All settings live in a private BadgeConfig,
 * which only the nested Builder creates and hands to the private constructor. updateSize derives
 * contentWidth, contentHeight and the per-text widths from the config and the text paint. It runs
 * on construction, in setTextSize and on every setBounds. draw then centers that content in the
 * bounds and places the shapes and texts from those cached values.
 */
package com.belvatia.activity.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

class BadgeDrawable private constructor(private val config: BadgeConfig) : Drawable() {

    /**
     * Corner radii for RoundRectShape as four (x, y) pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so indices 0 and 1 are top-left and 6 and 7 are bottom-left.
     */
    private val radiiBackground = FloatArray(8)
    private val radiiText1 = FloatArray(8)
    private val radiiText2 = FloatArray(8)

    private val backgroundDrawable: ShapeDrawable
    private val textPaint = Paint()
    private val text1Drawable: ShapeDrawable
    private val text2Drawable: ShapeDrawable

    private var contentWidth: Int = 0
    private var contentHeight: Int = 0
    /**
     * Filled by setTextSize and read with !! in draw to place the baseline; init calls
     * setTextSize, so it is set before any draw.
     */
    private var fontMetrics: Paint.FontMetrics? = null

    /**
     * Space given to each text in pixels; updateSize measures both fresh from the text on every
     * call before fitting them to narrow bounds, so repeated cuts do not pile up.
     */
    private var text1Width: Int = 0
    private var text2Width: Int = 0

    init {
        textPaint.apply {
            isAntiAlias = true
            typeface = config.typeface
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
            alpha = 0xFF
        }

        // Runs before the shapes are built, so the arrays already hold the configured radius when
        // each RoundRectShape receives them.
        setRadius(config.radius)

        backgroundDrawable = ShapeDrawable(RoundRectShape(radiiBackground, null, null))
        text1Drawable = ShapeDrawable(RoundRectShape(radiiText1, null, null))
        text2Drawable = ShapeDrawable(RoundRectShape(radiiText2, null, null))

        // Also caches the font metrics and calls updateSize; the bounds are still empty here, so
        // no width is cut to fit.
        setTextSize(config.textSize)
        updateSize()
    }

    /**
     * Stores the radius back into config, then sets all eight radii of the background, only the
     * left corners of the first text segment and only the right corners of the second.
     */
    fun setRadius(radius: Float) {
        config.radius = radius
        radiiBackground[7] = radius
        radiiBackground[6] = radiiBackground[7]
        radiiBackground[5] = radiiBackground[6]
        radiiBackground[4] = radiiBackground[5]
        radiiBackground[3] = radiiBackground[4]
        radiiBackground[2] = radiiBackground[3]
        radiiBackground[1] = radiiBackground[2]
        radiiBackground[0] = radiiBackground[1]

        // left segment: rounded on the left side only
        radiiText1[7] = radius
        radiiText1[6] = radiiText1[7]
        radiiText1[1] = radiiText1[6]
        radiiText1[0] = radiiText1[1]

        radiiText1[5] = 0f
        radiiText1[4] = radiiText1[5]
        radiiText1[3] = radiiText1[4]
        radiiText1[2] = radiiText1[3]

        // right segment: rounded on the right side only
        radiiText2[7] = 0f
        radiiText2[6] = radiiText2[7]
        radiiText2[1] = radiiText2[6]
        radiiText2[0] = radiiText2[1]

        radiiText2[5] = radius
        radiiText2[4] = radiiText2[5]
        radiiText2[3] = radiiText2[4]
        radiiText2[2] = radiiText2[3]
    }

    /**
     * Both the font metrics and the content size depend on the paint's text size, so both are
     * recomputed here.
     */
    fun setTextSize(textSize: Float) {
        config.textSize = textSize
        textPaint.textSize = textSize
        fontMetrics = textPaint.fontMetrics
        updateSize()
    }

    /**
     * Only the text paint takes the alpha and the color filter; the shape drawables keep their own
     * paints.
     */
    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        textPaint.colorFilter = cf
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = contentWidth

    override fun getIntrinsicHeight(): Int = contentHeight

    /**
     * super runs first so that updateSize reads the new bounds when it decides whether to cut the
     * text widths.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        updateSize()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Centering offsets: with bounds 100 wide and contentWidth 60, offsetX is 20, so the
        // background spans 20 to 80 from the left edge of the bounds.
        val offsetY = ((bounds.height() - contentHeight) / 2f).toInt()
        val offsetX = ((bounds.width() - contentWidth) / 2f).toInt()

        backgroundDrawable.setBounds(
            bounds.left + offsetX,
            bounds.top + offsetY,
            bounds.right - offsetX,
            bounds.bottom - offsetY
        )

        backgroundDrawable.paint.color = config.backgroundColor
        backgroundDrawable.draw(canvas)

        val xPos = bounds.centerX().toFloat()
        // Baseline that centers the glyph box on the bounds' center: with font top -30 and bottom
        // 8, it sits 11 px below the center.
        val yPos = bounds.centerY().toFloat() - (fontMetrics!!.bottom + fontMetrics!!.top) / 2f

        // mode 2: single text, 4: both texts on white segments,
        // 8: plain first text and second text on a filled segment, otherwise: the state number
        when (config.mode) {

            2 -> {
                textPaint.color = config.textColor
                // textAlign is CENTER, so x is the text's midpoint; the text is cut with "..." to
                // text1Width, which may be narrower than its measured width after updateSize
                // fitted it to the bounds.
                canvas.drawText(ellipsize(config.text1, text1Width), xPos, yPos, textPaint)
            }

            4 -> {
                text1Drawable.apply {
                    // The first white segment ends half an inset before the middle of the gap and
                    // the second starts half an inset after it. With startPadding 4, text1Width
                    // 20, gap 3 and inset 1, the first ends at 25 and the second starts at 26 from
                    // the content's left edge.
                    setBounds(
                        bounds.left + offsetX + config.inset,
                        bounds.top + offsetY + config.inset,
                        (bounds.left + offsetX + config.startPadding + text1Width.toFloat() + config.gap / 2f - config.inset / 2f).toInt(),
                        bounds.bottom - offsetY - config.inset
                    )

                    paint.color = Color.WHITE
                    draw(canvas)
                }

                // Text on a white segment takes the badge's background color; text1 is centered
                // over its own width just after startPadding.
                textPaint.color = config.backgroundColor
                canvas.drawText(
                    config.text1,
                    bounds.left + offsetX + config.startPadding + text1Width / 2f,
                    yPos,
                    textPaint
                )

                text2Drawable.apply {
                    setBounds(
                        (bounds.left + offsetX + config.startPadding + text1Width.toFloat() + config.gap / 2f + config.inset / 2f).toInt(),
                        bounds.top + offsetY + config.inset,
                        bounds.right - offsetX - config.inset,
                        bounds.bottom - offsetY - config.inset
                    )
                    paint.color = Color.WHITE
                    draw(canvas)
                }

                textPaint.color = config.backgroundColor
                // The second text is centered text2Width / 2 in from the end padding, so it stays
                // flush with the badge's right end.
                canvas.drawText(
                    ellipsize(config.text2, text2Width),
                    bounds.right - offsetX - config.endPadding - text2Width / 2f,
                    yPos,
                    textPaint
                )
            }

            8 -> {
                textPaint.color = config.textColor
                canvas.drawText(
                    config.text1,
                    bounds.left + offsetX + config.startPadding + text1Width / 2f,
                    yPos,
                    textPaint
                )

                // Unlike mode 4, this segment starts right at the middle of the gap with no inset
                // split and is filled with textColor, so the second text shows inverted in the
                // background color.
                text2Drawable.apply {
                    setBounds(
                        (bounds.left + offsetX + config.startPadding + text1Width.toFloat() + config.gap / 2f).toInt(),
                        bounds.top + offsetY + config.inset,
                        bounds.right - offsetX - config.inset,
                        bounds.bottom - offsetY - config.inset
                    )
                    paint.color = config.textColor
                    draw(canvas)
                }

                textPaint.color = config.backgroundColor
                canvas.drawText(
                    ellipsize(config.text2, text2Width),
                    bounds.right - offsetX - config.endPadding - text2Width / 2f,
                    yPos,
                    textPaint
                )
            }

            else -> {
                textPaint.color = config.textColor
                // The state number shows only when it is narrower than the whole content width,
                // padding included; otherwise a single ellipsis character is drawn.
                canvas.drawText(formatNumberFit(config.state, contentWidth), xPos, yPos, textPaint)
            }
        }
    }

    private fun updateSize() {
        // Height is the text size plus vertical padding and is never cut to fit the bounds.
        contentHeight = (config.textSize + config.topPadding + config.bottomPadding).toInt()

        when (config.mode) {
            2 -> {
                text1Width = textPaint.measureText(config.text1).toInt()
                contentWidth =
                    (text1Width + config.startPadding + config.endPadding).toInt()
                setRadius(config.radius)
            }

            4, 8 -> {
                text1Width = textPaint.measureText(config.text1).toInt()
                text2Width = textPaint.measureText(config.text2).toInt()
                contentWidth =
                    (text1Width + text2Width + config.startPadding + config.endPadding + config.gap).toInt()
                setRadius(config.radius)
            }

            else -> {
                // The state badge's width comes from the text size plus horizontal padding, not
                // from the measured number.
                contentWidth = (config.textSize + config.startPadding + config.endPadding).toInt()
                // The content height is used as the radius, and setRadius also stores it in
                // config.radius, replacing the configured value.
                setRadius(contentHeight.toFloat())
            }
        }

        // shrink the text areas when the bounds are narrower than the content
        val parentWidth = bounds.width()
        // With empty bounds, as during construction, the measured widths stand.
        if (parentWidth > 0) {
            if (config.mode == 2) {
                if (parentWidth < contentWidth) {
                    text1Width =
                        (parentWidth - config.startPadding - config.endPadding).toInt().takeIf { it > 0 } ?: 0
                    contentWidth = parentWidth
                }
            } else if (config.mode == 4 || config.mode == 8) {
                if (parentWidth < contentWidth) {
                    // If text1 and its padding alone do not fit, text1 gets what is left after the
                    // padding and text2 is dropped; otherwise text2 gets what remains after text1,
                    // the padding and the gap. With width 50, paddings 4 and 4, text1Width 20 and
                    // gap 3, text2Width becomes 19; with width 20, text1Width becomes 12 and
                    // text2Width 0.
                    if (parentWidth < text1Width + config.startPadding + config.endPadding) {
                        text1Width =
                            (parentWidth - config.startPadding - config.endPadding).toInt().takeIf { it > 0 } ?: 0
                        text2Width = 0
                    } else {
                        text2Width =
                            (parentWidth - text1Width - config.startPadding - config.endPadding - config.gap).toInt()
                                .takeIf { it > 0 } ?: 0
                    }
                    contentWidth = parentWidth
                }
            }
        }
    }

    /**
     * Returns the digits only when they measure strictly less than width; a number of equal or
     * greater width becomes a single ellipsis character.
     */
    private fun formatNumberFit(number: Int, width: Int): String {
        val str = number.toString()

        if (textPaint.measureText(str) < width) {
            return str
        }

        return "…"
    }

    /**
     * Trims origin from the end, one character per pass, until it plus "..." fits the width. Once
     * the text is gone the dots shrink one at a time, and if not even one dot fits, as with width
     * 0, the result is an empty string.
     */
    private fun ellipsize(origin: String, width: Int): String {
        if (textPaint.measureText(origin) <= width) {
            return origin
        }
        var ellipsizer = origin
        var ellipsis = "..."
        while (textPaint.measureText(ellipsizer + ellipsis) > width) {
            if (ellipsizer.isNotEmpty()) {
                ellipsizer = ellipsizer.substring(0, ellipsizer.length - 1)
            }
            if (ellipsizer.isEmpty()) {
                ellipsis = ellipsis.substring(0, ellipsis.length - 1)
                if (ellipsis.isEmpty()) break
            }
        }
        return ellipsizer + ellipsis
    }

    /**
     * Only mode, state and background color can be set; every other field keeps its BadgeConfig
     * default. build hands over this same config object, so badges built from one Builder share
     * their settings, and setRadius or setTextSize on one writes into all of them.
     */
    class Builder {
        private val config = BadgeConfig()

        fun withBackgroundColor(color: Int) = apply { config.backgroundColor = color }

        fun withState(state: Int) = apply { config.state = state }

        fun withMode(mode: Int) = apply { config.mode = mode }

        fun build(): BadgeDrawable = BadgeDrawable(config)
    }

    /**
     * Mutable settings read by the badge on every draw; the default mode 1 is none of the text
     * modes, so a default badge shows the state number.
     */
    private class BadgeConfig {
        var mode: Int = 1
        var state: Int = 0

        var text1: String = ""
        var text2: String = ""

        var textSize: Float = convertSp(12f)

        var backgroundColor = 0xFFcc3333.toInt()

        var textColor = 0xFFFFFFFF.toInt()

        var typeface: Typeface = Typeface.DEFAULT_BOLD

        var radius = convertDp(2f)
        var startPadding = convertDp(4f)
        var topPadding = convertDp(4f)
        var endPadding = convertDp(4f)
        var bottomPadding = convertDp(4f)
        var gap = convertDp(3f)
        var inset = convertDp(1f).toInt()
    }

    companion object {
        /**
         * Pixel size from the system display density plus 0.5, so a later toInt rounds to the
         * nearest pixel: 1 dp at density 2.75 gives 3.25, and inset becomes 3. Values kept as
         * Float carry the extra half pixel.
         */
        private fun convertDp(DP: Float): Float {
            return DP * Resources.getSystem().displayMetrics.density + 0.5f
        }

        private fun convertSp(SP: Float): Float {
            return SP * Resources.getSystem().displayMetrics.scaledDensity + 0.5f
        }
    }
}
