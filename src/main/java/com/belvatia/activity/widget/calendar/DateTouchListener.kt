/*
 * Callback for a touched date with its coordinates and view, then touch end.
 */
package com.belvatia.activity.widget.calendar

import android.view.View
import org.joda.time.DateTime

interface DateTouchListener {
    fun onDateTouch(date: DateTime, x: Float, y: Float, view: View)
    fun onTouchEnd()
}
