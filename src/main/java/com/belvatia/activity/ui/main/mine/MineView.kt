/*
 * Display contract that MinePresenter drives: user details, VIP text, bind flags, home stats and
 * guest mode. Each method receives values the presenter has already resolved.
 */
package com.belvatia.activity.ui.main.mine

import com.belvatia.activity.ui.base.BaseView

interface MineView: BaseView {
    fun showHomeStats(scholarship: String, weeklyPaper: Int, hasAssistTeacher: Boolean)
    fun showUserInfo(avatar: String?, gender: String?)
    fun showVipStatus(isVip: Boolean, vipText: String)
    fun showBindStatus(phoneBound: Boolean, thirdPartyBound: Boolean)
    fun showGuestView()
    fun showEnrollPartner(enrollPartner: Boolean)
    fun showGrade(gradeName: String?)
    fun setName(name: String)
}
