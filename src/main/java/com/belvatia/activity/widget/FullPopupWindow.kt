/*
 * A PopupWindow that, on construction and again on each setContentView, uses reflection to swap
 * its private mWindowManager for a SafeWindowManager wrapping the original. The cached wrapper
 * makes the swap happen at most once. Any reflection failure is printed, and the popup keeps its
 * own window manager.
 */
package com.belvatia.activity.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

class FullPopupWindow : PopupWindow {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var windowManagerWrapper: SafeWindowManager? = null

    init {
        init()
    }

    private fun init() {
        replaceWindowManager(this)
    }

    override fun setContentView(contentView: View) {
        super.setContentView(contentView)
        replaceWindowManager(this)
    }

    @SuppressLint("PrivateApi")
    private fun replaceWindowManager(window: PopupWindow) {
        try {
            val wrapper = windowManagerWrapper
            // Already wrapped; wrapping again would nest a wrapper inside a wrapper.
            if (wrapper != null) {
                return
            }
            val windowManagerField = PopupWindow::class.java.getDeclaredField("mWindowManager")
            windowManagerField.isAccessible = true
            val windowManager = windowManagerField.get(window) as WindowManager ?: return
            val windowManagerWrapper = SafeWindowManager(windowManager)
            this.windowManagerWrapper = windowManagerWrapper
            // From here on, the popup's window operations go through the wrapper.
            windowManagerField.set(window, windowManagerWrapper)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
