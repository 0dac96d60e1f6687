/*
 * Editable root blank that registers itself as a blank and fills itself by passing LaTeX or plain
 * text, with itself as the target, to FormulaParser.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.util.AttributeSet

import com.belvatia.keyboard.core.FormulaParser

class EditBlank(context: Context, attrs: AttributeSet?) : BaseBlank(context, attrs) {

    private val parser by lazy { FormulaParser(context) }

    private var childrenStatusListener: ((Boolean) -> Unit)? = null

    init {
        addBlank(this)
    }

    var childrenStatus: ((Boolean) -> Unit)?
        get() = childrenStatusListener
        set(value) {
            childrenStatusListener = value
        }

    fun parseLatex(latex: String) {
        parser.parse(latex, this)
    }

    fun parseContent(content: String) {
        parser.parseText(content, this)
    }

    override fun onAttached() {
        performClick()
    }

    fun removeCursor() {
        // Passes true when at least one child exists and false when it is empty; does nothing if
        // no callback is set.
        childrenStatusListener?.invoke(children.size > 0)
    }

    override fun toLatex(): String = ""
}
