/*
 * A cube superscript that inflates its own layout, emits "^3" and acts as one unit: each cursor
 * step puts the parent's cursor on its far side, and onAttached puts the active blank's cursor
 * before it.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.belvatia.keyboard.R
import com.belvatia.keyboard.core.FormulaStateManager

class CubeFormula(context: Context) : BaseBlank(context) {

    private val view : View = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_cube_formula, this)

    override fun toLatex(): String {
        return "^3"
    }

    override fun canMoveLeft(): Boolean {
        parentBlank?.focusAfter(this)
        return true
    }

    override fun canMoveRight(): Boolean {
        parentBlank?.focusBefore(this)
        return true
    }

    override fun onAttached() {
        FormulaStateManager.instance.getActiveBlank()?.focusBefore(this)
    }
}
