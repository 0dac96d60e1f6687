/*
 * Shows one bottom-pinned keyboard popup at a time through a lazily created singleton: an
 * operation panel, a formula panel or an English panel. Each show method checks the integer mode
 * first. If the same kind is already open, it keeps the window and only swaps the content,
 * listener and anchor. Otherwise it dismisses whatever is open, inflates a fresh layout and opens
 * a new PopupWindow. Registered listeners hear about anchor changes and dismissal, and the formula
 * and English paths also report the panel's measured height after each layout pass.
 * FormulaStateManager is reset when those two panels open and when they close.
 */
package com.belvatia.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import com.belvatia.keyboard.core.FormulaStateManager
import com.belvatia.keyboard.input2.KeyboardPanel
import com.belvatia.keyboard.operation.OperationAdapter
import com.belvatia.keyboard.operation.OperationPanel

@SuppressLint("ClickableViewAccessibility")
class KeyboardHelper private constructor() {

    companion object {

        /**
         * Created on first access and shared by every caller.
         */
        val instance: KeyboardHelper by lazy { KeyboardHelper() }

    }

    /**
     * The anchor the open panel serves. It is null while nothing is shown, so notifyAnchorChanged
     * sends nothing then.
     */
    private var anchor: Anchor? = null

    private var popupWindow: PopupWindow? = null
    private var operationPanel: OperationPanel? = null
    private var formulaPanel: KeyboardPanel? = null

    private val dismissListeners = ArrayList<DismissListener>()
    private val heightListeners = ArrayList<HeightListener>()

    /**
     * Records which panel is up: 0 means none, 1 operation, 2 formula and 3 English. Each show
     * method sets it last, and dismiss() sets it back to 0.
     */
    private var mode = 0

    /**
     * Height 0 goes out before onDismiss, so height listeners learn the keyboard takes no space
     * before dismiss listeners react.
     */
    private fun notifyDismissed() {
        notifyHeightChanged(0)
        dismissListeners.forEach { listener ->
            listener.onDismiss()
        }
    }

    /**
     * Anchor changes go to the dismiss listeners, not the height listeners.
     */
    private fun notifyAnchorChanged() {
        dismissListeners.forEach { listener ->
            anchor?.let {
                listener.onAnchorChanged(it)
            }
        }
    }

    private fun notifyHeightChanged(height: Int) {
        heightListeners.forEach {
            it.onHeightChanged(height)
        }
    }

    /**
     * The window reference changes only here: null means dismissal, and a window means a new panel
     * for the current anchor. Set the anchor before passing a window, or the anchor notification
     * is skipped.
     */
    private fun attachWindow(window: PopupWindow?) {
        popupWindow = window
        if (popupWindow == null) {
            notifyDismissed()
        } else {
            notifyAnchorChanged()
        }
    }

    /**
     * This also runs the window's own OnDismissListener, which clears the matching panel field.
     * With no window open, listeners still get height 0 and onDismiss.
     */
    fun dismiss() {
        popupWindow?.dismiss()
        mode = 0
        anchor = null
        attachWindow(null)
    }

    /**
     * Adding the same listener twice makes it notified twice; remove drops only one entry.
     */
    fun addDismissListener(listener: DismissListener) {
        dismissListeners.add(listener)
    }

    fun removeDismissListener(listener: DismissListener) {
        dismissListeners.remove(listener)
    }

    fun addHeightListener(listener: HeightListener) {
        heightListeners.add(listener)
    }

    fun removeHeightListener(listener: HeightListener) {
        heightListeners.remove(listener)
    }

    /**
     * 运算键盘
     */
    fun showOperation(
        context: Context,
        parent: View,
        anchor: Anchor,
        listener: OperationAdapter.OnItemClickListener
    ) {
        // The same panel is already up, so only retarget it; no dismissal or height-0 event is
        // sent.
        if (mode == 1) {
            operationPanel?.setListener(listener)
            this.anchor = anchor
            notifyAnchorChanged()
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_operation, null)
        // This must run before this.anchor is set, because dismiss() sets anchor to null.
        dismiss()
        anchor.let {
            this.anchor = it
        }
        operationPanel = OperationPanel(view, listener)
        // The window is non-focusable (last argument false), so the view holding input focus keeps
        // it; it is full width, with height taken from the content.
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        window.isOutsideTouchable = false
        window.animationStyle = R.style.KeyboardAnim
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        // The interceptor returns false, so every touch goes on to the panel's own views.
        window.setTouchInterceptor(OperationTouchListener)
        // This runs on every close of this window, including from dismiss(), and clears the panel
        // so a later show builds a new one.
        window.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                attachWindow(null)
                operationPanel = null
            }
        })
        // Pinned to the bottom of the window that holds parent, with no offset.
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        // Called after the anchor is set, so listeners receive onAnchorChanged with the new
        // anchor.
        attachWindow(window)
        mode = 1
    }

    /**
     * 公式输入键盘
     */
    fun showFormula(context: Context, parent: View, anchor: Anchor, content: String, listener: (String) -> Unit) {
        // On this reuse path setContent replaces the text and callback, and FormulaStateManager is
        // not reset.
        if (mode == 2) {
            formulaPanel?.setContent(content, listener)
            this.anchor = anchor
            notifyAnchorChanged()
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_math_formula_full, null)
        // Registered before the window is shown, so the first layout after showing already reports
        // the panel height.
        view.viewTreeObserver.addOnGlobalLayoutListener(FormulaLayoutListener(view, this, content, listener, anchor, parent))
        // State is cleared before the new panel is built from content; the dismiss callback clears
        // it again when this window closes.
        FormulaStateManager.instance.reset()
        dismiss()
        anchor.let {
            this.anchor = it
        }
        formulaPanel = KeyboardPanel(view, content, listener)
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        window.isOutsideTouchable = false
        window.animationStyle = R.style.KeyboardAnim
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        window.setTouchInterceptor(FormulaTouchListener)
        window.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                attachWindow(null)
                formulaPanel = null
                FormulaStateManager.instance.reset()
            }
        })
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        attachWindow(window)
        mode = 2
    }

    /**
     * 英语输入面板
     */
    fun showEnglish(context: Context, parent: View, anchor: Anchor, content: String, listener: (String) -> Unit) {
        // Same flow as the formula path with the same KeyboardPanel type and state manager, but
        // with its own layout, mode 3 and panel field.
        if (mode == 3) {
            englishPanel?.setContent(content, listener)
            this.anchor = anchor
            notifyAnchorChanged()
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_english_full, null)
        view.viewTreeObserver.addOnGlobalLayoutListener(EnglishLayoutListener(view, this, content, listener, anchor, parent))
        FormulaStateManager.instance.reset()
        dismiss()
        anchor.let {
            this.anchor = it
        }
        englishPanel = KeyboardPanel(view, content, listener)
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        window.isOutsideTouchable = false
        window.animationStyle = R.style.KeyboardAnim
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        window.setTouchInterceptor(EnglishTouchListener)
        window.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                attachWindow(null)
                englishPanel = null
                FormulaStateManager.instance.reset()
            }
        })
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        attachWindow(window)
        mode = 3
    }

    /**
     * The panel for mode 3, cleared by that window's dismiss callback.
     */
    private var englishPanel: KeyboardPanel? = null

    /**
     * Sends the view's measuredHeight to the height listeners on each global layout. Nothing here
     * removes it, so it fires for every layout of the view.
     */
    private class FormulaLayoutListener(
        private val view: View,
        private val helper: KeyboardHelper,
        content: String,
        listener: (String) -> Unit,
        anchor: Anchor,
        private val parent: View
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            helper.let {
                helper.notifyHeightChanged(view.measuredHeight)
            }
        }
    }

    private class EnglishLayoutListener(
        private val view: View,
        private val helper: KeyboardHelper,
        content: String,
        listener: (String) -> Unit,
        anchor: Anchor,
        private val parent: View
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            helper.notifyHeightChanged(view.measuredHeight)
        }
    }

    /**
     * onDismiss follows a height-0 report, and onAnchorChanged fires when a panel opens or is
     * moved to another anchor.
     */
    interface DismissListener {
        fun onDismiss()

        fun onAnchorChanged(anchor: Anchor)
    }

    /**
     * Receives the panel's measured height in pixels, or 0 on dismissal.
     */
    interface HeightListener {
        fun onHeightChanged(height: Int)
    }

    /**
     * Returning false leaves each touch to the popup's normal dispatch.
     */
    private object OperationTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * The same pass-through behaviour, used by the English window.
     */
    private object EnglishTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * The same pass-through behaviour, used by the formula window.
     */
    private object FormulaTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return false
        }
    }

}
