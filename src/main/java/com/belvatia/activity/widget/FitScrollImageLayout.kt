/*
 * Draws one bitmap scaled to the view's width as a vertically wrapping strip made of two pieces.
 * onMeasure places the bitmap from its top and repeats its top below when the scaled image is
 * shorter than the view. Setting dy recomputes both pieces, so the image scrolls with wrap-around.
 * The constructor or setImageSrc decodes the bitmap and records its size, and onDraw copies the
 * two source rectangles to their destinations.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.R
import kotlin.math.abs

class FitScrollImageLayout : View{

    /**
     * dy is a scroll offset in view pixels. dy modulo the scaled image height H gives visibleDY,
     * the view height filled by the bitmap's bottom, and the bitmap's top fills the rest. A
     * 1080x1920 bitmap in a 540x1200 view has scale 2 and H 960; dy 300 puts rows 1320..1920 at
     * 0..300 and rows 0..1800 at 300..1200.
     */
    var dy: Float = 0f
        set(value){
            field = value
            // scale is bitmap pixels per view pixel, so view lengths are multiplied by it to get
            // source rows.
            val scale = bitmapWidth * 1f / measuredWidth
            var visibleDY = 0
            // Kotlin % keeps the sign of dy, so for dy of zero or less the remainder is subtracted
            // from H. In the example, dy -300 gives visibleDY 660 and dy 0 gives 960.
            if(field <= 0){
                if(measuredHeight != 0){
                    visibleDY = (bitmapHeight / scale - abs(field % (bitmapHeight / scale))).toInt()
                    visibleHeight = if(visibleDY >= measuredHeight) measuredHeight else visibleDY
                }
            }else{
                // visibleHeight is capped at the view height. When measuredHeight is 0,
                // visibleHeight keeps its old value and visibleDY stays 0.
                if(measuredHeight != 0){
                    visibleDY = abs(field % (bitmapHeight / scale)).toInt()
                    visibleHeight = if(visibleDY >= measuredHeight) measuredHeight else visibleDY
                }
            }
            topSrc.left = 0
            topSrc.top = (bitmapHeight - visibleDY * scale).toInt()
            topSrc.right = bitmapWidth
            topSrc.bottom = (topSrc.top + visibleHeight * scale).toInt()

            bottomSrc.left = 0
            bottomSrc.top = 0
            bottomSrc.right = bitmapWidth
            // This piece is empty when visibleHeight equals the view height.
            bottomSrc.bottom = ((measuredHeight - visibleHeight) * scale).toInt()

            topDest.left = 0f
            topDest.top = 0f
            topDest.right = measuredWidth.toFloat()
            topDest.bottom = visibleHeight.toFloat()

            bottomDest.left = 0f
            bottomDest.top = visibleHeight.toFloat()
            bottomDest.right = measuredWidth.toFloat()
            bottomDest.bottom = measuredHeight.toFloat()
            invalidate()
        }
    private var viewAspect: Float = 0f
    private var imageResId: Int = -1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Secondary constructor bodies run after all property initializers, so the bitmap fields
     * declared below already hold their defaults when this body assigns them. Styleable index 0 is
     * the image reference, and -1 means none.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FitScrollImageLayout)
        imageResId = typedArray.getResourceId(0, -1)
        typedArray.recycle()
        if(imageResId != -1){
            bitmap = BitmapFactory.decodeResource(resources, imageResId)
            bitmapWidth = bitmap!!.width
            bitmapHeight = bitmap!!.height
            bitmapAspect = bitmapHeight * 1f / bitmapWidth
        }
    }

    private var bitmap: Bitmap? = null
    private var bitmapWidth: Int = 0
    private var bitmapHeight: Int = 0
    private var bitmapAspect: Float = 0f

    private var visibleHeight: Int = 0

    //顶部图
    private val topSrc = Rect()
    private val topDest = RectF()

    //底部图
    private val bottomSrc = Rect()
    private val bottomDest = RectF()

    private fun getFitBitmap(): Bitmap?{
        if(imageResId != -1){
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = false
            val inSampleSize = bitmapWidth / measuredWidth
            options.inSampleSize = inSampleSize
            return BitmapFactory.decodeResource(resources, imageResId, options)
        }
        return null
    }

    /**
     * The bitmap is recycled and dropped, but bitmapWidth and bitmapHeight stay. onDraw then draws
     * nothing until setImageSrc decodes a bitmap again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bitmap?.apply {
            if(!isRecycled){
                bitmap?.recycle()
            }
        }
        bitmap = null
    }

    override fun onDraw(canvas: Canvas?) {
        if(bitmap == null){
            return
        }
        //顶部图
        canvas?.drawBitmap(bitmap!!, topSrc, topDest, paint)
        //底部图
        canvas?.drawBitmap(bitmap!!, bottomSrc, bottomDest, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(bitmapWidth == 0 || bitmapHeight == 0){
            return
        }

        // When the view is relatively taller than the bitmap, the top piece ends at the scaled
        // image height and the bottom piece repeats the image's top; otherwise the top piece fills
        // the view. In the example, rows 0..1920 go to 0..960 and rows 0..480 go to 960..1200.
        viewAspect = measuredHeight * 1f / measuredWidth
        val scale = bitmapWidth * 1f / measuredWidth
        //顶部图
        topDest.left = 0f
        topDest.top = 0f
        topDest.right = measuredWidth.toFloat()
        topDest.bottom = if(viewAspect > bitmapAspect){
            measuredWidth * bitmapAspect
        }else{
            measuredHeight.toFloat()
        }


        topSrc.left = 0
        topSrc.top = 0
        topSrc.right = bitmapWidth
        topSrc.bottom = (if(viewAspect > bitmapAspect){
            measuredWidth * bitmapAspect * scale
        }else{
            measuredHeight * scale
        }).toInt()

        //底部图
        bottomDest.left = 0f
        bottomDest.top = if(viewAspect > bitmapAspect){
            measuredWidth * bitmapAspect
        }else{
            measuredHeight.toFloat()
        }
        bottomDest.right = measuredWidth.toFloat()
        bottomDest.bottom = measuredHeight.toFloat()

        bottomSrc.left = 0
        bottomSrc.top = 0
        bottomSrc.right = bitmapWidth
        bottomSrc.bottom = if(viewAspect > bitmapAspect){
            ((measuredHeight - measuredWidth * bitmapAspect) * scale).toInt()
        }else{
            0
        }
    }

    /**
     * requestLayout makes onMeasure recompute the rectangles for the new size. Passing -1 leaves
     * the previous bitmap in place.
     */
    fun setImageSrc(resId: Int){
        imageResId = resId
        if(resId != -1){
            bitmap = BitmapFactory.decodeResource(resources, imageResId)
            bitmapWidth = bitmap!!.width
            bitmapHeight = bitmap!!.height
            bitmapAspect = bitmapHeight * 1f / bitmapWidth
        }
        requestLayout()
    }
}
