/*
 * Keeps a MineView in sync with account state read from AppLike and with EventBus events, which
 * arrive on the main thread once start() has registered the presenter. Pair start() with stop() so
 * the EventBus registration is removed. User-home data is held in pendingUserHome until homeLoaded
 * allows it to be shown. vipText is shared between the VIP-status event and refreshUserInfo, so
 * whichever sets it first decides the text shown later.
 */
package com.belvatia.activity.ui.main.mine

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.UserHomeBean
import com.belvatia.activity.data.model.vip.VipBean
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.notify.LocalInfoChangeNotification
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.utils.DateUtils
import com.belvatia.activity.utils.GradeManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MinePresenter(context: Context, private val view: MineView) :
    MinePresenterApi {

    private var phoneBound: Boolean = false
    private var thirdPartyBound: Boolean = false
    private var homeLoaded: Boolean = false

    private var pendingUserHome: UserHomeBean? = null

    private var vipText: String = ""

    fun checkBindStatus() {
        // The view must be a MineFragment, or this cast throws; the stored flags mirror what the
        // view was last shown.
        UserRepository.instance.checkBindStatus(view as MineFragment,
            { phoneBound, thirdPartyBound ->
                this.phoneBound = phoneBound
                this.thirdPartyBound = thirdPartyBound
                view.showBindStatus(phoneBound, thirdPartyBound)
            },
            {
            })
        UserRepository.instance.refreshVip(view as LifecycleOwner)
    }

    fun cancelRequests() {
        (view as? Fragment)?.let {
            UserRepository.instance.checkAppVersion(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(loginNotify: LoginNotifyBean) {
        // Status 1 lets refreshUserInfo apply any pending home data, then marks home as loaded so
        // later home events apply at once; status 2 resets the VIP and home stats to zero values.
        when (loginNotify.status) {
            1 -> {
                refreshUserInfo()
                homeLoaded = true
            }
            2 -> {
                refreshUserInfo()
                view.showVipStatus(isVip = false,vipText = "")
                view.showHomeStats("0", 0, false)
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onUserHomeStatusLoaded(userHomeBean: UserHomeBean) {
        // Sticky, so a home event posted before start() is still delivered; until home is loaded
        // it is only stashed.
        if (homeLoaded) {
            applyUserHome(userHomeBean)
        } else {
            pendingUserHome = userHomeBean
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChanged(notify: LocalInfoChangeNotification) {
        refreshUserInfo()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVipStatusLoaded(vip: VipBean) {
        // A VIP with a non-empty end text gets a fixed text if lifelong, otherwise the end text; a
        // non-VIP keeps the end text only when expire days are also present.
        if (AppLike.instance.isVip && !vip?.vipEndText.isNullOrEmpty()) {
            vipText = if (vip?.lifelongVip == true) {
                "永久有效"
            } else {
                vip.vipEndText!!
            }
        } else {
            vipText = if (vip?.vipExpireDays != null && !vip.vipEndText.isNullOrEmpty()) {
                vip.vipEndText!!
            } else {
                ""
            }
        }
        view.showVipStatus(AppLike.instance.isVip, vipText)
    }

    override fun start() {
        EventBus.getDefault().register(this)
    }

    fun stop() {
        EventBus.getDefault().unregister(this)
    }

    fun refreshUserInfo() {

    if (AppLike.instance.isVisitor) {
            view.showGuestView()
        } else {
            view.showUserInfo(AppLike.instance.avatar, AppLike.instance.gender)
            view.setName(AppLike.instance.userName ?: "")
            view.showGrade(GradeManager.getGradeName(AppLike.instance.grade)
                ?: "一年级")
            // Only fills vipText when no event has set it; for example vipDays 30 gives the server
            // date 30 days ahead, formatted yyyy-MM-dd, plus a fixed suffix.
            if (vipText.isEmpty() && AppLike.instance.isVip && AppLike.instance.vipDays > 0) {
                vipText = "${DateUtils.getServerTime()
                    .plusDays(AppLike.instance.vipDays).toString("yyyy-MM-dd")}到期"
            }
            view.showVipStatus(AppLike.instance.isVip, vipText)
        }

        // Applies stashed home data at most once; homeLoaded stays false if nothing is pending.
        if (!homeLoaded) {
            val userHome = pendingUserHome
            if (userHome != null) {
                applyUserHome(userHome)
                homeLoaded = true
            }
        }
    }

    private fun applyUserHome(bean: UserHomeBean) {
        // True only when an assist teacher exists, its id is not -1 and its name is non-empty.
        val hasAssistTeacher = bean.data?.assistTeacher?.run {
            id != -1 && name.isNotEmpty()
        } ?: false
        bean.data?.isEnrollPartner?.let {
            view.showEnrollPartner(it)
        }
        // Missing data shows scholarship "0" and weeklyPaper 0.
        view.showHomeStats(bean.data?.scholarship ?: "0", bean.data?.weeklyPaper ?: 0, hasAssistTeacher)
    }
}
