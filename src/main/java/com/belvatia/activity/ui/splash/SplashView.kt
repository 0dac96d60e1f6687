/*
 * Screen operations the splash presenter calls: show an ad, show seconds left, and open grade
 * choice or main.
 */
package com.belvatia.activity.ui.splash

import com.belvatia.activity.ui.base.BaseView

interface SplashView : BaseView {

    fun showAdContent(
        path: String,
        url: String,
        contentId: String,
        contentDetailId: String,
        extra: String?
    )

    fun navigateToChooseGrade()

    fun updateCountdown(second: Int)

    fun navigateToMain()
}
