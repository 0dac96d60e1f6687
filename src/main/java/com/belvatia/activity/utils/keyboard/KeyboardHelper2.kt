/*
 * Measures the soft keyboard's height as screen height minus the bottom of the content view's
 * visible frame, and reports changes through global layout callbacks. Each KeyboardHeightListener
 * maps to its own layout listener in a shared static map, so removal needs the same listener
 * instance. Other helpers show the keyboard after a short delay or hide it.
 */
package com.belvatia.activity.utils.keyboard

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.ScreenUtils

/**
 * State lives in the companion object. Layout listeners are tracked per height listener, and
 * removeKeyboardListener detaches the one added for the given listener.
 */
class KeyboardHelper2 {

    interface KeyboardHeightListener {
        fun onKeyboardHeightChanged(keyboardHeight: Int)
    }

    companion object {
        /**
         * Entries keep the activity reachable through the layout listener's closure until
         * removeKeyboardListener is called.
         */
        private val layoutListeners = HashMap<KeyboardHeightListener, ViewTreeObserver.OnGlobalLayoutListener>()

        private fun keyboardHeightOf(activity: Activity): Int {
            val contentView = activity.findViewById<View>(android.R.id.content)
            val rect = Rect().apply { contentView.getWindowVisibleDisplayFrame(this) }
            // For a 2000 px screen and a visible frame ending at 1300, the height is 700; with no
            // keyboard it is near 0.
            return ScreenUtils.getScreenHeight() - rect.bottom
        }

        fun addKeyboardListener(activity: Activity, listener: KeyboardHeightListener) {
            if (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
            val contentView = activity.findViewById<View>(android.R.id.content)
            // The starting height is the baseline, so the listener is called only once the height
            // first differs from it.
            var lastKeyboardHeight = keyboardHeightOf(activity)
            val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                // After removal the map no longer holds the listener, so a callback still pending
                // is skipped.
                if (layoutListeners.containsKey(listener)) {
                    val currentKeyboardHeight = keyboardHeightOf(activity)
                    if (lastKeyboardHeight != currentKeyboardHeight) {
                            listener.onKeyboardHeightChanged(currentKeyboardHeight)
                            lastKeyboardHeight = currentKeyboardHeight
                    }
                }
            }
            layoutListeners[listener] = layoutListener
            contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        fun removeKeyboardListener(activity: Activity, listener: KeyboardHeightListener) {
            val contentView = activity.findViewById<View>(android.R.id.content)
            // map.remove returns the layout listener added for this listener, which detaches it
            // from the observer.
            contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListeners.remove(listener))
        }

        fun showKeyboard(view: View) {
            // The 200 ms delay lets the view settle before focus is requested and the input method
            // is forced open.
            view.postDelayed({
            var imm = AppLike.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.requestFocus()
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
            }, 200)
        }

        fun hideKeyboard(activity: Activity) {
            hideKeyboardInWindow(activity.window)
        }

        fun hideKeyboardInWindow(window: Window) {
            var view = window.currentFocus
            if (view == null) {
                val decor = window.decorView
                // With no focused view, a tagged 0 by 0 EditText supplies a window token; the tag
                // lets later calls reuse it instead of adding another.
                view = decor.findViewWithTag<View>("keyboardTagView")
                if (view == null) {
                    view = EditText(window.context).apply {
                        tag = "keyboardTagView"
                    }
                    (decor as ViewGroup).addView(view, 0, 0)
                }
            }
            hideSoftInput(view)
        }

        fun hideSoftInput(view: View, callback: (() -> Unit)? = null) {
            var imm = AppLike.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            // The callback runs right after the hide request is sent, not after the keyboard has
            // closed.
            callback?.invoke()
        }

        fun hideKeyboardIfVisible(activity: Activity) {
            if (isKeyboardShown(activity)) hideKeyboard(activity)
        }

        fun isKeyboardShown(activity: Activity, minHeight: Int = 200): Boolean {
            // With the 200 px default, a measured height of 150 counts as hidden and 700 as shown.
            return keyboardHeightOf(activity) >= minHeight
        }
    }
}
