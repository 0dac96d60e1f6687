/*
 * Fixed opening parenthesis node with no inner blanks; it emits "(" and hands either arrow move to
 * its parent blank.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.view.LayoutInflater

import com.belvatia.keyboard.R

class LeftParentheisFormula(context: Context) : BaseBlank(context) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_left_parentheis_formula, this)

    override fun onAttached() {

    }

    /**
     * Reports the move as handled even when there is no parent.
     */
    override fun canMoveLeft(): Boolean {
        parentBlank?.focusAfter(this)
        return true
    }

    override fun canMoveRight(): Boolean {
        parentBlank?.focusBefore(this)
        return true
    }

    override fun toLatex(): String = "("
}
