/*
 * Calls go one way: the screen calls start and stop around its visible time, and calls the two
 * loaders when it needs them. Results come back only through ServiceCenterView. The unread
 * listener is this object itself, so the count reaches the view only between start and stop.
 */
package com.belvatia.activity.ui.service

import androidx.appcompat.app.AppCompatActivity
import com.belvatia.activity.AppLike
import com.belvatia.activity.Main
import com.belvatia.activity.data.model.common.LoginData
import com.belvatia.activity.http.repository.CommonRepository
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.UnreadCountChangeListener
import kotlinx.coroutines.launch

/**
 * Loads the service centre's common questions, follows the chat's unread count while started, and
 * hands the chat the user's data: the data the screen was opened with, else the logged-in
 * account's.
 */
class ServiceCenterPresenter(
    private val activity: AppCompatActivity,
    private val view: ServiceCenterView
) : ServiceCenterPresenterInterface, UnreadCountChangeListener {

    override fun start() {
        // Passing true registers this object with the chat SDK; stop makes the same call with
        // false, so the two calls must be paired.
        Unicorn.addUnreadCountChangeListener(this, true)
    }

    override fun stop() {
        Unicorn.addUnreadCountChangeListener(this, false)
    }

    override fun onUnreadCountChange(count: Int) {
        view.showUnreadCount(count)
    }

    override fun loadServiceQuestions() {
        // The request runs on the activity's Main scope. When the resource has no value or no
        // data, the view is never called, and it gets no error signal.
        activity.Main.launch {
            val resource = CommonRepository.instance.getServiceQuestions()
            resource.value?.data?.let { view.showServiceQuestions(it) }
        }
    }

    override fun loadLoginData() {
        // A LoginData passed in the intent under "login" takes priority. Otherwise one is built
        // from the current account, with fields the account lacks set to null and the grade turned
        // into a string.
        val data = activity.intent?.getParcelableExtra<LoginData>("login") ?: AppLike.instance.run {
            LoginData(
                star = null,
                uid = userId,
                hjzId = null,
                name = userName,
                phone = phone,
                gender = gender,
                portrait = avatar,
                admin = isAdmin,
                isVip = isVip,
                chinese = null,
                math = null,
                english = null,
                gradeCode = grade.toString(),
                isWxBinding = null,
                loginToken = loginToken
            )
        }
        view.showLoginData(data)
    }
}
