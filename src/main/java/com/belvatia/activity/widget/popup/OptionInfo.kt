/*
 * Immutable option value holding text, id and selected flag; equality and hashing use all three
 * fields.
 */
package com.belvatia.activity.widget.popup

class OptionInfo (
    val text: String = "",
    private val optionId: Int = 0,
    private val selected: Boolean = false) {



    val isSelected: Boolean
        get() = selected

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionInfo) return false

        if (text != other.text) return false
        if (optionId != other.optionId) return false
        if (selected != other.selected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        // Uses the usual multiplier of 31; selected adds 1 or 0 last, so two options that differ
        // only in selection have hashes that differ by exactly 1.
        result = 31 * result + optionId
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }


    override fun toString(): String {
        return "OptionInfo(text=$text, id=$optionId, isSelected=$selected)"
    }


}
