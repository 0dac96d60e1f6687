/*
 * Squaring node that emits ^2, which in LaTeX raises whatever precedes it. On attach it asks the
 * active blank from FormulaStateManager to focus before it.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.view.LayoutInflater

import com.belvatia.keyboard.R
import com.belvatia.keyboard.core.FormulaStateManager

class SquareFormula(context: Context) : BaseBlank(context) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_square_formula, this)

    override fun onAttached() {
        FormulaStateManager.instance.getActiveBlank()?.focusBefore(this)
    }

    /**
     * Returns true whether or not a parent exists.
     */
    override fun canMoveLeft(): Boolean {
        parentBlank?.focusAfter(this)
        return true
    }

    override fun canMoveRight(): Boolean {
        parentBlank?.focusBefore(this)
        return true
    }

    override fun toLatex(): String = "^2"
}
