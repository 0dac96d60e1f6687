/*
 * Declares the screen callbacks LoginPresenter calls: saved phone, country code, init state, and
 * the post-send navigation flags.
 */
package com.belvatia.activity.ui.login

import com.belvatia.activity.ui.base.BaseView

interface LoginView : BaseView {

    fun showSavedPhone(phone: String)

    fun showInitState(init: Boolean, needShowSkipText: Boolean)

    fun showSavedAccount(account: String)

    fun refreshLoginState(
            init: Boolean,
            codeId: Int?,
            goToMainActivity: Boolean,
            needClearOtherActivity: Boolean,
            fromType: Int
    )

}
