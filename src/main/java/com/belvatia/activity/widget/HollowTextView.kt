/*
 * Renders the view's text as holes cut through a solid fill. The text is drawn into an offscreen
 * bitmap, and a mask bitmap is filled with the fill color or a rounded rectangle. The text bitmap
 * is then composited over the mask with DST_OUT, so glyph pixels erase the fill.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.belvatia.activity.R

class HollowTextView : AppCompatTextView {

    private var maskBitmap: Bitmap? = null
    private var textBitmap: Bitmap? = null

    private var maskCanvas: Canvas? = null
    private var textCanvas: Canvas? = null

    private var clearPaint: Paint? = null
    private var fillPaint: Paint? = null

    private var bounds: RectF? = null

    private var fillColor = 0
    private var cornerRadius = 0f
    
    private var lastText: CharSequence = "initText_"

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        loadAttributes(attrs, defStyle)
        // Attributes are loaded first because initPaints copies fillColor into fillPaint when it
        // creates the paint.
        initPaints()
    }

    private fun loadAttributes(attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, R.styleable.HollowTextView, defStyle, 0)
        // Index 0 is the fill color and index 1 is the corner radius; both default to 0, giving a
        // transparent fill with square corners.
        fillColor = a.getColor(0, 0)
        cornerRadius = a.getDimension(1, 0f)
        a.recycle()
    }

    private fun updateBitmaps() {
        // Bitmaps are rebuilt only when the text differs from the text used for the last build, so
        // the first draw always builds them.
        if (lastText == text) return
        lastText = text
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(maskBitmap)
        textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        textCanvas = Canvas(textBitmap)
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    private fun initPaints() {
        clearPaint = Paint().apply {
            // DST_OUT scales the destination by one minus the source alpha, so an opaque text
            // pixel leaves mask alpha 0 at that spot.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            isAntiAlias = true
        }

        fillPaint = Paint().apply {
            color = fillColor
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        updateBitmaps()
        super.onDraw(textCanvas)

        if (cornerRadius > 0) {
            maskCanvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
        } else {
            maskCanvas?.drawColor(fillColor)
        }

        // The layer keeps DST_OUT from erasing whatever is already drawn beneath the view;
        // restoreToCount then composites the cut mask onto the canvas.
        val save = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.saveLayer(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), null)
        } else {
            canvas.saveLayer(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        }

        //Draw mask
        canvas.drawBitmap(maskBitmap, 0f, 0f, null)

        //Draw text
        canvas.drawBitmap(textBitmap, 0f, 0f, clearPaint)

        canvas.restoreToCount(save)
    }
}
