/*
 * Glide bitmap transformation that redraws a decoded bitmap with rounded corners of one radius
 * onto a pooled ARGB_8888 bitmap of the same size. The radius is also part of the disk cache key.
 */
package com.belvatia.activity.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.belvatia.activity.utils.DimensionUtils

import java.security.MessageDigest

class GlideRoundTransform(dp: Float) : BitmapTransformation() {

    private val cacheKey = "com.belvatia.activity.image.transform.GlideRoundTransform"
    private val cacheKeyBytes = cacheKey.toByteArray(Key.CHARSET)

    /**
     * Converted once from dp via DimensionUtils, and used as both the x and y corner radius.
     */
    private var radius: Float = DimensionUtils.dpToPx(dp).toFloat()

    private fun roundBitmap(pool: BitmapPool, bitmap: Bitmap): Bitmap {
        // A pooled bitmap of matching size is reused when available, otherwise a new one is made.
        // ARGB_8888 keeps alpha, so the cut corners stay transparent.
        var result: Bitmap? = pool[bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888]
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result!!)
        val paint = Paint()
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)
        return result
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // outWidth and outHeight are ignored, so the output keeps the input bitmap's size.
        return roundBitmap(pool, toTransform)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyBytes)
        // Adding the radius keeps results with different radii apart in the disk cache.
        messageDigest.update(radius.toString().toByteArray(Key.CHARSET))
    }
}
