/*
 * A blinking caret view: once attached to a window it posts itself and then toggles the caret
 * between visible and invisible every 500 ms, starting visible. Detaching removes the pending
 * callback, which ends the loop. Its LaTeX is empty, so it adds nothing to the output.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.belvatia.keyboard.R

class Cursor @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseBlank(context, attrs, defStyleAttr), Runnable {

    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.keyboard_layout_cursor_formula, this)

    private var blinkState = 0

    override fun toLatex(): String = ""

    override fun onAttached() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resetting the count makes each reattachment start on the visible phase.
        blinkState = 0
        post(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(this)
    }

    override fun run() {
        // Even counts show the caret and odd counts hide it: 0 visible, 1 hidden, 2 visible.
        if (blinkState % 2 == 0) {
            findViewById<View>(R.id.cursor).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.cursor).visibility = View.INVISIBLE
        }
        blinkState++
        postDelayed(this, 500)
    }
}
