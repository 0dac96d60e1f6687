/*
 * Contract for each element a blank holds, covering attachment, emptiness, movement checks and
 * LaTeX output.
 */
package com.belvatia.keyboard.core

import com.belvatia.keyboard.widget.BaseBlank

interface Formula {

    fun attachTo(parent: BaseBlank)

    fun isEmpty(): Boolean

    fun canMoveLeft(): Boolean

    fun canMoveRight(): Boolean

    fun onAttached()

    fun toLatex(): String
}
