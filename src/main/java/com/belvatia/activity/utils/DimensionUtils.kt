package com.belvatia.activity.utils

import android.content.Context
import com.belvatia.activity.AppLike

class DimensionUtils {
    companion object {
        fun dpToPx(dp: Float): Int {
            val scale = AppLike.instance.resources.displayMetrics.density
            // Adding 0.5 rounds half up for positive input: 10 dp at density 2.75 gives 27.5,
            // which becomes 28 px.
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

        fun isExactly16By9(context: Context): Boolean {
            // Exact double comparison. 1920x1080 matches, but ratios only close to 16:9 do not.
            return 16.0 / 9.0 == ScreenUtils.getScreenWidth() * 1.0 / ScreenUtils.getScreenHeight()
        }

        fun isNarrowerThan16By9(context: Context): Boolean {
            return ScreenUtils.getScreenWidth() * 1.0 / ScreenUtils.getScreenHeight() < 16.0 / 9.0
        }
    }
}
