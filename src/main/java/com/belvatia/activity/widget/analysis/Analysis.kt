/*
 * Contract for an analysis widget that owns a view and can be initialised, refreshed and released.
 */
package com.belvatia.activity.widget.analysis

import android.view.View

interface Analysis {

    val view:View

    fun init()

    fun refresh()

    fun release()
}
