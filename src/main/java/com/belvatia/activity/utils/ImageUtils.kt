package com.belvatia.activity.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import java.io.File
import java.io.FileOutputStream

/**
 * Snapshots of views as bitmaps, saving them as JPEG files, and reading an image's size.
 */
object ImageUtils {

    /**
     * Draws the view at its laid-out size onto a new bitmap (transparent where the view draws
     * nothing).
     */
    @JvmStatic
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * The view's snapshot scaled to width x height; filter smooths the scaling.
     */
    @JvmStatic
    fun captureScaledView(view: View, width: Int, height: Int, filter: Boolean): Bitmap {
        val full = captureView(view)
        val scaled = Bitmap.createScaledBitmap(full, width, height, filter)
        if (scaled !== full) full.recycle()
        return scaled
    }

    /**
     * Like captureScaledView, drawn over a background of the given colour.
     */
    @JvmStatic
    fun captureScaledViewWithColor(view: View, width: Int, height: Int, filter: Boolean, color: Int): Bitmap {
        val full = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(full)
        canvas.drawColor(color)
        view.draw(canvas)
        val scaled = Bitmap.createScaledBitmap(full, width, height, filter)
        if (scaled !== full) full.recycle()
        return scaled
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100), creating the parent folders.
     * False when the file cannot be written.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String, quality: Int): Boolean {
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Width and height of the image file, read from its header only; 0, 0 when it cannot be read.
     */
    @JvmStatic
    fun getImageSize(path: String): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
    }
}
