/*
 * Scales each page down as it moves off centre on either side, to no less than 0.9. Pages more
 * than one place away are held at that minimum.
 */
package com.belvatia.activity.widget.viewpager

import android.view.View
import androidx.viewpager.widget.ViewPager

class ScaleBothSidesPageTransformer : ViewPager.PageTransformer {
    private val minScale = 0.9f

    override fun transformPage(view: View, position: Float) {
        if (position < -1 || position > 1) {
            view.scaleX = minScale
            view.scaleY = minScale
        } else if (position > 0 && position <= 1) {
            // Position 0.05 gives 0.95; from 0.1 on, the 0.9 floor holds.
            val scaleFactor = Math.max(minScale, 1 - position)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
        } else if (position <= 0 && position >= -1) {
            // Mirrors the right side: position -0.05 gives 0.95. At exactly 0 the page is
            // returned to full scale.
            val scaleFactor = Math.max(minScale, 1 + position)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
        }
    }
}
