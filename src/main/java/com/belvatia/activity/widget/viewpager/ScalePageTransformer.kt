/*
 * Pins incoming right-hand pages behind the current one while shrinking them, and leaves pages in
 * [-1, 0] at full size.
 */
package com.belvatia.activity.widget.viewpager

import android.view.View
import androidx.viewpager.widget.ViewPager

class ScalePageTransformer : ViewPager.PageTransformer {
    private val minScale = 0.9f

    override fun transformPage(view: View, position: Float) {
        if (position > 0) {
            // Cancels the normal slide, e.g. position 0.5 on a 400 px page shifts back 200 px.
            view.translationX = -position * view.width
        } else {
            view.translationX = 0f
        }
        if (position < -1 || position > 1) {
            view.scaleX = minScale
            view.scaleY = minScale
        } else if (position > 0 && position <= 1) {
            val scaleFactor = Math.max(minScale, 1 - position)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
        } else {
            view.scaleX = 1f
            view.scaleY = 1f
        }
    }
}
