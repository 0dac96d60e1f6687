/*
 * Describes one key as a drawable resource id plus the text it produces, with the standard keys
 * predefined in the companion. Two symbols are equal only when both the icon id and the text
 * match. hashCode combines the same two fields, so equal symbols hash alike.
 */
package com.belvatia.keyboard.symbol

import androidx.annotation.DrawableRes
import com.belvatia.keyboard.R

class Symbol(
    @DrawableRes val iconRes: Int,
    val realOperation: String
) {

    companion object {
        val delete = Symbol(R.drawable.keyboard_ic_delete, "delete")
        val confirm = Symbol(0, "确认")
        val plus = Symbol(R.drawable.keyboard_ic_plus, "+")
        val minus = Symbol(R.drawable.keyboard_ic_minus, "-")
        /**
         * Backslash entries here are LaTeX operators written with Kotlin string escapes.
         */
        val times = Symbol(R.drawable.keyboard_ic_multiple, "\\times")
        val divide = Symbol(R.drawable.keyboard_ic_divide, "\\div")
        val greater = Symbol(R.drawable.keyboard_ic_greater, ">")
        val less = Symbol(R.drawable.keyboard_ic_less, "<")
        val equal = Symbol(R.drawable.keyboard_ic_equal, "=")
        val approximate = Symbol(R.drawable.keyboard_ic_approximate, "\\approx")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Symbol) return false

        if (iconRes != other.iconRes) return false
        if (realOperation != other.realOperation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + realOperation.hashCode()
        return result
    }

    override fun toString(): String {
        return "Symbol(symbol=$iconRes, realOperation=$realOperation)"
    }
}
