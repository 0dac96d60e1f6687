package com.belvatia.activity.ui.base

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Works out whether a fragment is really on screen (resumed, not hidden, visible hint set, and
 * every VisibilityAware parent visible too) and reports each change once to onSupportVisible /
 * onSupportInvisible, then to the VisibilityAware child fragments.
 */
class VisibleDelegate(private val owner: VisibilityAware) {

    private val fragment: Fragment = owner as Fragment

    private var supportVisible = false

    /**
     * True when the fragment was saved while off screen: after a restore it stays invisible until
     * its hidden state or visible hint changes.
     */
    private var invisibleWhenLeave = false

    private var visibleAtPause = false

    fun isSupportVisible(): Boolean = supportVisible

    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            invisibleWhenLeave = it.getBoolean(KEY_INVISIBLE_WHEN_LEAVE, false)
        }
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        if (fragment.isResumed && !invisibleWhenLeave) {
            update()
        }
    }

    fun onResume() {
        if (!invisibleWhenLeave) {
            update()
        }
    }

    fun onPause() {
        visibleAtPause = supportVisible
        dispatch(false)
    }

    fun onHiddenChanged(hidden: Boolean) {
        invisibleWhenLeave = false
        if (fragment.isResumed) {
            update()
        }
    }

    fun setUserVisibleHint(isVisibleToUser: Boolean) {
        invisibleWhenLeave = false
        if (fragment.isResumed) {
            update()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_INVISIBLE_WHEN_LEAVE, !(supportVisible || visibleAtPause))
    }

    fun onDestroyView() {
        dispatch(false)
    }

    private fun update() {
        dispatch(computeVisible())
    }

    private fun computeVisible(): Boolean {
        if (!fragment.isResumed || fragment.isHidden || !fragment.userVisibleHint) return false
        val parent = fragment.parentFragment
        return parent !is VisibilityAware || parent.isSupportVisible()
    }

    private fun dispatch(visible: Boolean) {
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) {
            owner.onSupportVisible()
        } else {
            owner.onSupportInvisible()
        }
        if (fragment.isAdded) {
            fragment.childFragmentManager.fragments
                .filterIsInstance<VisibilityAware>()
                .forEach { it.visibleDelegate.onParentVisibilityChanged() }
        }
    }

    private fun onParentVisibilityChanged() {
        if (!invisibleWhenLeave) {
            update()
        }
    }

    companion object {
        private const val KEY_INVISIBLE_WHEN_LEAVE = "visible_delegate_invisible_when_leave"
    }
}
