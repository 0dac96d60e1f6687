/*
 * Screen callbacks the login-code presenter uses besides the BaseView ones.
 */
package com.belvatia.activity.ui.login.verify

import com.belvatia.activity.ui.base.BaseView

interface LoginCodeView: BaseView {
    fun showPhone(phone: String)
    fun onLoginSuccess()
    fun clear()
    fun navigateNext()
}
