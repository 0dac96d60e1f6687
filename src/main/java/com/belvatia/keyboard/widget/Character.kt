/*
 * A single text symbol inside a blank, shown as a styled text view; tapping it moves the owning
 * blank's cursor to the side of the character nearer the touch. It is never empty and takes no
 * cursor steps itself, so BaseBlank steps past it as one element.
 */
package com.belvatia.keyboard.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.belvatia.keyboard.R
import com.belvatia.keyboard.core.Formula

class Character(context: Context) : AppCompatTextView(context), Formula {

    private var parent: BaseBlank? = null

    override fun onAttached() {
    }

    private var touchX: Float = 0f
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { _, event ->
        if ( event.action == MotionEvent.ACTION_DOWN) {
            touchX = event.x
        }
        return@OnTouchListener false
    }

    private val clickListener = View.OnClickListener {
        // The left half focuses before and the right half after; e.g. width 40 with touch x 12
        // goes before.
        if (touchX < it.width/2){
            parent?.focusBefore(this)
        } else {
            parent?.focusAfter(this)
        }
    }

    init {
        setTextColor(ContextCompat.getColor(context, R.color.keyboard_primary))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setOnClickListener(clickListener)
        setOnTouchListener(touchListener)
    }

    override fun toLatex(): String {
        // Only π is rewritten, to \pi; any other text, including the two command strings, comes
        // back unchanged.
        return when (text) {
            "π" -> {
                "\\pi"
            }
            "\\times" -> {
                "\\times"
            }
            "\\div" -> {
                "\\div"
            }
            else -> text.toString()
        }
    }

    override fun attachTo(parent: BaseBlank) {
        this.parent = parent
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun canMoveLeft(): Boolean {
        return false
    }

    override fun canMoveRight(): Boolean {
        return false
    }
}
