package com.belvatia.activity.ui.main

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.belvatia.activity.AppLike
import com.belvatia.activity.Main
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.http.repository.LoginRepository
import com.belvatia.activity.http.repository.MessageRepository
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.GradeManager
import kotlinx.coroutines.launch

/**
 * Shared by MainActivity and its tabs (both take it from the activity's ViewModelProvider): the
 * user's details, the grades offered for choosing, and the unread count for the message bell.
 */
class MainViewModel(private val owner: LifecycleOwner) : BaseViewModel() {

    /**
     * Unread server messages plus the count set by setWeeklyReportCount.
     */
    val unreadMessageCount = MutableLiveData<Int>()

    private var messageCount = 0

    private var weeklyReportCount = 0

    fun onResume() {
        checkUnreadMessage()
    }

    /**
     * Reloads the logged-in user's details and stores what changed in the account; a guest has
     * none to load.
     */
    fun refreshUserDetail() {
        if (AppLike.instance.isVisitor) return
        owner.Main.launch {
            val resource = UserRepository.instance.getUserInfoDetail()
            resource.value?.data?.let { info ->
                val accounts = AccountUtils.get()
                info.name?.takeIf { it.isNotEmpty() && it != AppLike.instance.userName }?.let { accounts.updateUserName(it) }
                info.gender?.takeIf { it.isNotEmpty() && it != AppLike.instance.gender }?.let { accounts.updateGender(it) }
                info.portrait?.takeIf { it.isNotEmpty() && it != AppLike.instance.avatar }?.let { accounts.updateAvatar(it) }
                info.phone?.takeIf { it.isNotEmpty() && it != AppLike.instance.phone }?.let { accounts.updatePhone(it) }
                info.gradeCode?.toIntOrNull()?.takeIf { it != AppLike.instance.grade }?.let { accounts.updateGrade(it) }
                AppLike.instance.isAdmin = info.admin
            }
        }
    }

    /**
     * Loads the grades the user may choose from, keeping the current ones when offline or on
     * failure.
     */
    fun loadChooseGradeInfo() {
        owner.Main.launch {
            val resource = LoginRepository.instance.getChooseGradeInfo()
            resource.value?.let {
                GradeManager.setChosenGrades(it.data)
            }
        }
    }

    /**
     * After a payment the VIP state and the user's details are loaded again.
     */
    fun refreshLoginStatus() {
        UserRepository.instance.refreshVip(owner)
        refreshUserDetail()
    }

    /**
     * Messages need a login: a guest has none unread.
     */
    fun checkUnreadMessage() {
        if (AppLike.instance.isVisitor) {
            messageCount = 0
            postUnreadCount()
            return
        }
        owner.Main.launch {
            val resource = MessageRepository.instance.getUnReadMessage()
            resource.value?.let {
                messageCount = it.data.totalUnreadNum
                postUnreadCount()
            }
        }
    }

    fun setWeeklyReportCount(count: Int) {
        weeklyReportCount = count
        postUnreadCount()
    }

    private fun postUnreadCount() {
        unreadMessageCount.postValue(messageCount + weeklyReportCount)
    }
}
