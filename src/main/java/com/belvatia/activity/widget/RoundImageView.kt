/*
 * Clips an image view to a rounded rectangle with a 10 dp corner radius before the image is drawn.
 * onDraw rebuilds the outline path on every draw and skips clipping when the view is too small for
 * the radius.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.belvatia.activity.utils.DimensionUtils

class RoundImageView : AppCompatImageView {

    /**
     * Radius in pixels, held as a Float for the path math.
     */
    private var cornerRadius = DimensionUtils.dpToPx(10f) * 1.0f

    init {
        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so the view
        // draws in a software layer.
        if (Build.VERSION.SDK_INT < 18) setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        // At a density of 3 the radius is 30 px, so a view 20 px tall draws unclipped with square
        // corners.
        if (width >= cornerRadius && height > cornerRadius) {
            val path = Path()
            val w = width * 1.0f
            val h = height * 1.0f
            path.moveTo(cornerRadius, 0f)
            path.lineTo(w - cornerRadius, 0f)
            // Each corner is a quadratic curve whose control point is the rectangle's corner,
            // approximating a quarter circle.
            path.quadTo(w, 0f, w, cornerRadius)
            path.lineTo(w, height - cornerRadius)
            path.quadTo(w, h, w - cornerRadius, h)
            path.lineTo(cornerRadius, h)
            path.quadTo(0f, h, 0f, height - cornerRadius)
            path.lineTo(0f, cornerRadius)
            path.quadTo(0f, 0f, cornerRadius, 0f)
            canvas?.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
