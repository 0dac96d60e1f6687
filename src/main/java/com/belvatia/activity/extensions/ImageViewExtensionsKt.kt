/*
 * Loads a URL into an ImageView and hides the view when there is no URL. The first function can
 * draw rounded corners. The second sizes the view from the image's known dimensions before
 * loading.
 */
package com.belvatia.activity.extensions

import android.view.View
import android.widget.ImageView

import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType

fun ImageView.loadWithAutoVisibility(
    url: String?,
    scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_FIT_XY,
    radius: Float = -1f
) {
    // A null or empty URL hides the view and loads nothing.
    if (url.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        // The default radius of -1 takes the plain path, and only that path uses scaleType.
        if (radius > 0) {
            XXBImageLoader.instance.displayRoundImage(context, url, this, radius)
        } else {
            XXBImageLoader.instance.displayImage(context, url, this, scaleType)
        }
        visibility = View.VISIBLE
    }
}

fun ImageView.loadWithImageInfo(
    url: String?,
    originalWidth: Int,
    originalHeight: Int,
    maxWidth: Int
) {
    if (url.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        // Width is capped at maxWidth and height scales to keep the aspect ratio, e.g. 800x600
        // with max 400 gives 400 and 400/800*600 = 300.
        val settingWidth = if (originalWidth > maxWidth) maxWidth else originalWidth
        val settingHeight = settingWidth * 1f / originalWidth * originalHeight
        layoutParams.width = settingWidth
        layoutParams.height = settingHeight.toInt()
        XXBImageLoader.instance.displayImage(context, url, this)
        visibility = View.VISIBLE
    }
}
