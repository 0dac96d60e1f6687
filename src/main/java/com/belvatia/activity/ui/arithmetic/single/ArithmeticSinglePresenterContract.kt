/*
 * Operations the arithmetic drill screen calls on its presenter, on top of the Startable
 * lifecycle.
 */
package com.belvatia.activity.ui.arithmetic.single

import com.belvatia.activity.ui.base.Startable

interface ArithmeticSinglePresenterContract : Startable {

    fun initialize()

    fun onKeyInput(key: String)

    fun showResult()

    fun onStateChanged(state: Int)

    fun updateTimer()

    fun reset()

    fun stop()
}
