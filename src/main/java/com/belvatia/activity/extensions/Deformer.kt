/*
 * Holds a GradientDrawable background and a callback that does nothing by default.
 */
package com.belvatia.activity.extensions

import android.graphics.drawable.GradientDrawable

class Deformer {
    var callback: () -> Unit = {}

    val background = GradientDrawable()
}
