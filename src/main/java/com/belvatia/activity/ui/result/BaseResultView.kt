/*
 * Display calls every result screen gets from its presenter: stars and used time.
 */
package com.belvatia.activity.ui.result

import com.belvatia.activity.ui.base.BaseView

interface BaseResultView: BaseView {

    fun showStars(stars: Int)

    fun showTime(time: String)

}
