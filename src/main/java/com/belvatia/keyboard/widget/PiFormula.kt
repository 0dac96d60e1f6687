/*
 * Fixed pi symbol node with no inner blanks; it emits \pi and hands either arrow move to its
 * parent blank.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.view.LayoutInflater

import com.belvatia.keyboard.R

class PiFormula(context: Context) : BaseBlank(context) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_pi_formula, this)

    override fun onAttached() {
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

    override fun toLatex(): String = "\\pi"
}
