/*
 * Presenter contract for the arithmetic result screen: start, plus retry and next taps.
 */
package com.belvatia.activity.ui.result.arithmetic

import com.belvatia.activity.ui.base.Startable

interface ArithmeticResultPresenter: Startable {

    fun onAgainClick()

    fun onNextClick()

}
