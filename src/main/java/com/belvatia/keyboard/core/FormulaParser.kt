/*
 * Turns a LaTeX string, or plain text, into formula widgets added one after another to a root
 * blank. parse and parseText reset the shared fields position, length, latex and root, which every
 * private helper reads and advances. So one parser handles one input at a time, and parse must run
 * before the helpers. Each helper leaves position on the last character it used, so the main
 * loop's own increment steps past it.
 */
package com.belvatia.keyboard.core

import android.content.Context
import android.graphics.Color
import com.belvatia.keyboard.widget.BaseBlank
import com.belvatia.keyboard.widget.Character
import com.belvatia.keyboard.widget.CubeFormula
import com.belvatia.keyboard.widget.DegreeFormula
import com.belvatia.keyboard.widget.FractionFormula
import com.belvatia.keyboard.widget.PercentFormula
import com.belvatia.keyboard.widget.PiFormula
import com.belvatia.keyboard.widget.SquareFormula

class FormulaParser(private val context: Context) {

    private var position = 0
    private var length = 0
    private var latex = ""
    private var root: BaseBlank? = null

    fun parse(latex: String, root: BaseBlank) {
        position = 0
        this.latex = latex
        this.length = latex.length
        this.root = root
        parseLatex(latex)
    }

    /**
     * The latex field is left as it was; appendCharacters reads only the given string and adds one
     * Character per char.
     */
    fun parseText(content:String, root: BaseBlank) {
        this.position = 0
        this.length = content.length
        this.root = root
        appendCharacters(content)
    }

    private fun appendCharacters(s: String) {
        if (s.isEmpty()) {
            return
        }
        // Non-empty input makes the root's background transparent before children are added, as
        // parseLatex also does.
        root?.setBackgroundColor(Color.TRANSPARENT)
        while (position < length) {
            root?.addFormula(Character(context).apply { text = s[position].toString() })
            position++
        }
    }

    private fun parseLatex(s: String) {
        if (s.isEmpty()) {
            return
        }
        root?.setBackgroundColor(Color.TRANSPARENT)
        position = 0
        while (position < length) {
            val c = latex[position]
            when (c) {
                '\\' -> {
                    // After readCommandName, position sits on the command's last letter; an
                    // unrecognised name yields null and nothing is added.
                    val formula = parseCommand(readCommandName())
                    formula?.apply {
                        root?.addFormula(this)
                    }
                }
                '^' -> {
                    // A trailing ^ adds nothing. Otherwise the next character decides: 2 or 3 add
                    // a square or cube, a backslash or an opening brace starts a command, and any
                    // other character is stepped over without adding anything.
                    if (position + 1 < s.length) {
                        position++
                        if (latex[position] == '\\') {
                            val formula = parseCommand(readCommandName())
                            formula?.apply {
                                root?.addFormula(this)
                            }
                        } else if (latex[position] == '2') {
                            root?.addFormula(SquareFormula(context))
                        } else if (latex[position] == '3') {
                            root?.addFormula(CubeFormula(context))
                        } else if (latex[position] == '{') {
                            // For ^{\circ}, this step moves onto the backslash, readCommandName
                            // skips it and reads circ, and the increment below moves onto the
                            // closing brace, which the loop increment then passes.
                            position++
                            val commandName = readCommandName()
                            val formula = parseCommand(commandName)
                            formula?.apply {
                                root?.addFormula(this)
                            }
                            position++
                        }
                    }
                }
                else -> {
                    root?.addFormula(Character(context).apply { text = c.toString() })
                }
            }
            position++
        }
    }

    private fun parseCommand(s: String): Formula? = when (s) {
        "frac" -> {
            position++
            var isNumerator = false
            var depth = 0
            val numerator = StringBuilder()
            val denominator = StringBuilder()
            fun appendFrac(char: Char) {
                if (isNumerator) {
                    numerator.append(char)
                } else {
                    denominator.append(char)
                }
            }
            // For \frac{1}{2}, position starts on the first brace, which at depth 0 switches to
            // the numerator. Then 1 goes to the numerator, and its closing brace returns to depth
            // 0 and is skipped. The next brace switches to the denominator and 2 goes there. The
            // final brace breaks the loop with position on it. Braces at nonzero depth are kept in
            // the text.
            while (position < length) {
                val c = this.latex[position]
                if (c == '{') {
                    if (depth == 0) {
                        // Only top-level braces toggle, so the first group fills the numerator and
                        // the second the denominator.
                        isNumerator = !isNumerator
                    } else {
                        appendFrac(c)
                    }
                    depth++
                } else if (c == '}') {
                    depth--
                    if (!isNumerator && depth == 0) {
                        break
                    }
                    if (depth != 0) {
                        appendFrac(c)
                    } else {
                        position++
                        continue
                    }
                } else {
                    appendFrac(c)
                }
                position++
            }
            FractionFormula(context).apply {
                setFraction(numerator.toString(), denominator.toString())
            }
        }
        "pi" -> PiFormula(context)
        "circ" -> DegreeFormula(context)
        "%" -> PercentFormula(context)
        else -> null
    }

    /**
     * Grows the name one character at a time and returns as soon as it matches an entry in
     * commands, so the shortest match wins. If nothing matches, the rest of the string is consumed
     * and the whole remainder is returned, which parseCommand maps to null.
     */
    private fun readCommandName(): String {
        position++
        val builder = StringBuilder()
        while (position < length) {
            builder.append(latex[position])
            if (commands.contains(builder.toString())) {
                return builder.toString()
            }
            position++
        }
        return builder.toString()
    }

    companion object {
        /**
         * These are the names readCommandName can stop on; because % is listed, \% parses as a
         * percent formula.
         */
        private val commands = arrayListOf<String>(
            "frac", "pi", "circ", "%"
        )
    }
}
