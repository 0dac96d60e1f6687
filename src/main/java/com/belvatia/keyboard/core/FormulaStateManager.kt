/*
 * Singleton, created on first use of instance, that routes keyboard actions to the blank receiving
 * input and to the top-level edit blank. Each editing call works on those references and then
 * calls removeCursor on the edit blank. Any call on a null reference does nothing, and reset drops
 * both references.
 */
package com.belvatia.keyboard.core

import com.belvatia.keyboard.widget.BaseBlank
import com.belvatia.keyboard.widget.EditBlank

class FormulaStateManager private constructor() {

    companion object {
        val instance: FormulaStateManager by lazy {
            FormulaStateManager()
        }
    }

    private var activeBlank: BaseBlank? = null

    var editBlank: EditBlank? = null

    /** 获取最新键盘输入对应的blank **/
    fun getActiveBlank(): BaseBlank? = this.activeBlank

    fun setActiveBlank(child: BaseBlank) {
        // The previous blank redraws its background before the new one becomes active and is
        // deselected.
        activeBlank?.updateBackground()
        this.activeBlank = child
        child.deselect()
    }

    fun updateChildrenStatus(listener: ((hasSelect: Boolean) -> Unit)?) {
        this.editBlank?.childrenStatus = listener
    }

    fun setContent(content: String) {
        editBlank?.clear()
        editBlank?.parseContent(content)
        editBlank?.removeCursor()
    }

    fun insertFormula(formula: Formula) {
        activeBlank?.addFormula(formula)
        // onAttached runs only after addFormula has placed the formula in the active blank.
        formula.onAttached()
        editBlank?.removeCursor()
    }

    fun bsp() {
        activeBlank?.delete()
        editBlank?.removeCursor()
    }

    fun setLatex(latex: String) {
        editBlank?.clear()
        editBlank?.parseLatex(latex)
        editBlank?.removeCursor()
    }

    fun moveLeft() {
        activeBlank?.let {
            it.canMoveLeft()
        }
    }

    fun moveRight() {
        activeBlank?.let {
            it.canMoveRight()
        }
    }


    fun reset() {
        activeBlank = null
        editBlank = null
        updateChildrenStatus(null)
    }

    fun toLatex(): String {
        val builder = StringBuilder()
        // Concatenates each top-level child's LaTeX in order; with no edit blank the result is
        // empty.
        editBlank?.children?.forEach {
            builder.append(it.toLatex())
        }
        return builder.toString()
    }
}
