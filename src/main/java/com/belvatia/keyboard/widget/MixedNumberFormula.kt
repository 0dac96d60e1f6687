/*
 * Mixed number node that inflates a numerator and denominator layout and registers both blanks. On
 * attach it asks the active blank from FormulaStateManager to focus before this node.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.view.LayoutInflater

import com.belvatia.keyboard.R
import com.belvatia.keyboard.core.FormulaStateManager

class MixedNumberFormula(context: Context): BaseBlank(context) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_mixed_number_formula, this)

    init {
        addBlank(rootView.findViewById(R.id.numerator_root))
        addBlank(rootView.findViewById(R.id.denominator_root))
    }

    override fun onAttached() {
        FormulaStateManager.instance.getActiveBlank()?.focusBefore(this)
    }

    override fun toLatex(): String {
        // Output matches FractionFormula: if both parts are blank after trimming it gives "",
        // otherwise \frac{left}{right}. For example, "3" and "4" give \frac{3}{4}.
        val left = rootView.findViewById<EmptyBlank>(R.id.numerator_root).toLatex()
        val right = rootView.findViewById<EmptyBlank>(R.id.denominator_root).toLatex()
        return when {
            left.trim().isEmpty() && right.trim().isEmpty() -> ""
            else -> "\\frac{" + left + "}{" + right + "}"
        }
    }
}
