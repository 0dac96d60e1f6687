/*
 * Manages the notification switch and the account deletion entry. The notification flag is kept in
 * AppKvStore. The icon shows the stored value when the screen is created, and each tap flips the
 * flag, redraws the icon and sends the new value to the server in a coroutine. The delete row
 * opens AccountCancellationActivity, and visitors do not see it.
 */
package com.belvatia.activity.ui.setting.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.InformationItemView
import kotlinx.coroutines.launch

class AccountManagementActivity : BaseActivity() {

    override fun provideLayout() = com.belvatia.xxb.composition.R.layout.activity_account_management

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("账户管理页")
        val toolbarTitle = getString(com.belvatia.xxb.composition.R.string.account_management)
        setToolbarTitle(toolbarTitle)
        // ic_lock_on stands for notifications turned off by the user, and ic_lock_off for
        // notifications left on.
        findViewById<InformationItemView>(R.id.account_management_close).setRightIconRes(
            if (AppKvStore.isUserCloseNotification())
                com.belvatia.xxb.composition.R.mipmap.ic_lock_on
            else
                com.belvatia.xxb.composition.R.mipmap.ic_lock_off
        )
        findViewById<InformationItemView>(R.id.account_management_remove).setOnClickListener {
            startActivity(Intent(this, AccountCancellationActivity::class.java))
        }
        findViewById<InformationItemView>(R.id.account_management_close).setOnClickListener {
            // The new value is computed once, so the store, the icon and the request all use it.
            // For example, a stored false becomes true, which shows ic_lock_on and sends "1".
            val notificationClosed = !AppKvStore.isUserCloseNotification()
            AppKvStore.setUserCloseNotification(notificationClosed)
            findViewById<InformationItemView>(R.id.account_management_close).setRightIconRes(
                if (notificationClosed) com.belvatia.xxb.composition.R.mipmap.ic_lock_on else com.belvatia.xxb.composition.R.mipmap.ic_lock_off
            )
            // Nothing here reads the call's result, so the local flag and icon stay changed
            // whatever the server returns.
            mainScope().launch {
                CommonRepository.instance.postNotificationSelect(if (notificationClosed) "1" else "0")
            }
        }
        // The delete row is hidden for a visitor and shown only when an account is logged in.
        findViewById<LinearLayout>(R.id.accountDeleteLl).visibility =
            if (AppLike.instance.isVisitor) View.GONE else View.VISIBLE
    }
}
