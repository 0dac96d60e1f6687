/*
 * Converts a dp count to pixels using the system display density, plus 0.5 so truncation rounds.
 */
package com.belvatia.activity.extensions

import android.content.res.Resources

fun Int.dpToPx(): Float {
    val system = Resources.getSystem()
    return this * system.displayMetrics.density + 0.5f
}
