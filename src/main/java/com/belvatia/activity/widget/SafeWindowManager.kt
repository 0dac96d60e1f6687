/*
 * Wraps a WindowManager behind a weak reference, so this wrapper does not keep it alive. Each call
 * first checks the referent and, once it has been cleared, does nothing or returns null; otherwise
 * it forwards to the wrapped manager.
 */
package com.belvatia.activity.widget

import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import java.lang.ref.WeakReference

class SafeWindowManager(windowManager: WindowManager) : WindowManager {

    private val windowManagerRef: WeakReference<WindowManager> =
        WeakReference(windowManager)

    private val windowManager: WindowManager?
        get() = windowManagerRef.get()

    override fun addView(view: View, params: ViewGroup.LayoutParams) {
        if (windowManager == null) {
            return
        }
        if (params is WindowManager.LayoutParams) {
            // Window params get FLAG_LAYOUT_IN_SCREEN added to their flags, and their soft-input
            // mode is replaced with SOFT_INPUT_STATE_UNCHANGED. The caller's own params object is
            // changed, while other LayoutParams types pass through as given.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        }
        windowManager!!.addView(view, params)
    }

    override fun getDefaultDisplay(): Display? {
        // Returns null instead of a display once the wrapped manager is gone.
        return if (windowManager != null) windowManager!!.defaultDisplay else null
    }

    override fun removeView(view: View) {
        if (windowManager == null) {
            return
        }
        windowManager!!.removeView(view)
    }

    override fun removeViewImmediate(view: View) {
        if (windowManager == null) {
            return
        }
        windowManager!!.removeViewImmediate(view)
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        if (windowManager == null) {
            return
        }
        windowManager!!.updateViewLayout(view, params)
    }

    override fun getCurrentImeTouchRegion(): android.graphics.Region? {
        return windowManager?.currentImeTouchRegion
    }

    override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver, deviceId: Int) {
        windowManager?.requestAppKeyboardShortcuts(receiver, deviceId)
    }
}
