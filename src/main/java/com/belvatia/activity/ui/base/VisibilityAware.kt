/*
 * Visibility contract that BaseFragment implements: a VisibleDelegate, a visibility query, and
 * visible and invisible callbacks.
 */
package com.belvatia.activity.ui.base

interface VisibilityAware {

    val visibleDelegate: VisibleDelegate

    fun isSupportVisible(): Boolean

    fun onSupportInvisible()

    fun onSupportVisible()
}
