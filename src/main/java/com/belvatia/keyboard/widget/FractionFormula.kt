/*
 * Fraction node that inflates a layout with numerator and denominator blanks and registers both as
 * blanks. It can fill each part from LaTeX, and it emits \frac only when at least one part has
 * content.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.view.LayoutInflater

import com.belvatia.keyboard.R
import com.belvatia.keyboard.core.FormulaParser

class FractionFormula(context: Context) : BaseBlank(context) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_layout_fraction_formula, this)

    private val parser by lazy {
        FormulaParser(context)
    }

    init {
        addBlank(rootView.findViewById(R.id.numerator_root))
        addBlank(rootView.findViewById(R.id.denominator_root))
    }

    fun setFraction(numerator: String, denominator: String) {
        parser.parse(numerator, rootView.findViewById(R.id.numerator_root))
        parser.parse(denominator, rootView.findViewById(R.id.denominator_root))
    }

    override fun onAttached() {
        // Attaching clicks the denominator blank, not the numerator.
        rootView.findViewById<EmptyBlank>(R.id.denominator_root).performClick()
    }

    override fun toLatex(): String {
        val left = rootView.findViewById<EmptyBlank>(R.id.numerator_root).toLatex()
        val right = rootView.findViewById<EmptyBlank>(R.id.denominator_root).toLatex()
        return when {
            // Whitespace-only parts count as empty. For example, numerator " " and denominator ""
            // yield "", while numerator "1" with an empty denominator yields \frac{1}{}.
            left.trim().isEmpty() && right.trim().isEmpty() -> ""
            else -> "\\frac{" + left + "}{" + right + "}"
        }
    }
}
