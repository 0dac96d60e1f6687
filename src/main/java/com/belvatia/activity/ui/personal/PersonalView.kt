/*
 * Lists the display callbacks a profile screen implements; nullable parameters let the presenter
 * pass missing account fields straight through.
 */
package com.belvatia.activity.ui.personal

import com.belvatia.activity.ui.base.BaseView

interface PersonalView : BaseView {

    fun showAvatarAndGender(avatar: String?, gender: String?)

    fun showUserName(userName: String?)

    fun showGrade(grade: String?)

    fun showGender(gender: String?)

    fun showCity(city: String?)

    fun showPhone(phone: String?)

    fun showBindPhoneTip(show: Boolean)

    fun showPhoneBound(bound: Boolean)
}
