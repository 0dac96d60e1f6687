/*
 * Converts between dp, sp and pixels using the display density of the application resources, and
 * classifies the screen by its size class and by its width-to-height ratio compared with 16:9.
 */
package com.belvatia.activity.utils

import android.content.Context
import android.content.res.Configuration
import com.belvatia.activity.AppLike

class DimensionUtils {
    companion object {
        fun dpToPx(dp: Float): Int {
            val scale = AppLike.instance.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28.
            return (dp * scale + 0.5f).toInt()
        }

        fun pxToDp(px: Float): Int {
            val scale = AppLike.instance.resources.displayMetrics.density
            return (px / scale + 0.5f).toInt()
        }

        fun spToPx(sp: Float): Int {
            val scale = AppLike.instance.resources.displayMetrics.scaledDensity
            return (sp * scale + 0.5f).toInt()
        }

        fun px2sp(px: Float): Float {
            return px / AppLike.instance.resources.displayMetrics.scaledDensity
        }

        fun isPad(context: Context): Boolean {
            val screenLayout = context.resources.configuration.screenLayout
            // The size bits are masked out of screenLayout, so large and extra-large screens both
            // count as pads.
            return (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        fun isExactly16By9(context: Context): Boolean {
            // The width and height come from ScreenUtils rather than from the context, and the
            // ratios are compared as doubles.
            return 16.0 / 9.0 == ScreenUtils.getScreenWidth() * 1.0 / ScreenUtils.getScreenHeight()
        }

        fun isNarrowerThan16By9(context: Context): Boolean {
            return ScreenUtils.getScreenWidth() * 1.0 / ScreenUtils.getScreenHeight() < 16.0 / 9.0
        }
    }
}
