/*
 * Holds the ten predefined symbols in one fixed order, as a shared mutable list.
 */
package com.belvatia.keyboard.symbol

object SymbolList {

    val symbols = arrayListOf(
        Symbol.plus, Symbol.minus, Symbol.times, Symbol.divide, Symbol.delete,
        Symbol.greater, Symbol.less, Symbol.equal, Symbol.approximate, Symbol.confirm
    )
}
