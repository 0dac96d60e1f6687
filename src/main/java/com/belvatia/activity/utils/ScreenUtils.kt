/*
 * Reads screen size from the application's display metrics, and reads the status bar height from
 * an activity window's visible frame.
 */
package com.belvatia.activity.utils

import android.app.Activity
import android.graphics.Rect
import com.belvatia.activity.AppLike

class ScreenUtils {

    companion object {

        fun getScreenWidth(): Int {
            return AppLike.instance.resources.displayMetrics.widthPixels
        }

        fun getScreenHeight(): Int {
            return AppLike.instance.resources.displayMetrics.heightPixels
        }

        fun getStatusBarHeight(activity: Activity): Int {
            val rect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)
            // The visible frame's top edge sits below the status bar. This gives a useful value
            // only once the window has been laid out.
            return rect.top
        }
    }
}
