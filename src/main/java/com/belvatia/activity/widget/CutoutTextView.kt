/*
 * Draws the TextView's text as transparent holes through a white fill, so whatever lies behind the
 * view shows through the letter shapes. onDraw paints the fill on an offscreen layer, sets a
 * DST_OUT transfer mode on the text paint, lets TextView draw the text into that layer, and merges
 * the layer back.
 */
package com.belvatia.activity.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
class CutoutTextView : TextView {

    val cutoutPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 作为被文字镂空的底色
        color = Color.WHITE
    }

    /**
     * DST_OUT keeps the destination only where the source is transparent, so each text pixel
     * removes white in proportion to its alpha.
     */
    val porterDuffxfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    /**
     * Without the offscreen layer, the text would also erase whatever was already drawn on the
     * canvas. The transfer mode stays set on the text paint after this method returns.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            // 开启一个离屏图层，后面的所有绘制都先画到这个图层中
            saveLayer(
                0f, 0f,
                width.toFloat(), height.toFloat(),
                null,
                Canvas.ALL_SAVE_FLAG
            )

            // 1. 先填充整个画布区域为“不透明”（作为背景）
            drawRect(
                0f, 0f,
                width.toFloat(), height.toFloat(),
                cutoutPaint
            )

            // 2. 切换 Paint 的 Xfermode，让作为 SRC 的文字“擦除”背景
            paint.xfermode = porterDuffxfermode

            // 3. 调用父类的 onDraw，用当前 paint (带 xfermode) 把文字效果画进来
            super.onDraw(canvas)

            // 4. 恢复之前保存的图层，把结果合成到原来的画布上
            restore()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
