/*
 * A degree-sign formula that emits ^{\circ} and has no sub-blanks; either cursor step lands the
 * parent's cursor on its far side, so it behaves as one symbol.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.belvatia.keyboard.R

class DegreeFormula(context: Context) : BaseBlank(context) {

    private val view : View = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_degree_formula, this)

    override fun toLatex(): String {
        return "^{\\circ}"
    }

    override fun onAttached() {
    }

    override fun canMoveLeft(): Boolean {
        parentBlank?.focusAfter(this)
        return true
    }

    override fun canMoveRight(): Boolean {
        parentBlank?.focusBefore(this)
        return true
    }
}
