package com.belvatia.activity.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvatia.activity.AppLike
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.debug.DebugActivity
import com.belvatia.activity.ui.eye.EyeProtectionActivity
import com.belvatia.activity.ui.setting.account.AccountManagementActivity
import com.belvatia.activity.ui.setting.privacy.PrivacySettingActivity
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.launch

/**
 * The settings screen that Mine's settings entry opens: account management, privacy settings,
 * eye protection, debug mode and, when logged in, log-out.
 */
class SettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun provideLayout() = com.belvatia.xxb.composition.R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("设置页")
        setToolbarTitle(getString(com.belvatia.xxb.composition.R.string.mine_setting))
        iivAccountManagement.setOnClickListener {
            startActivity(Intent(this, AccountManagementActivity::class.java))
        }
        iivPrivacySetting.setOnClickListener {
            startActivity(Intent(this, PrivacySettingActivity::class.java))
        }
        iivEyeProtection.setOnClickListener {
            startActivity(Intent(this, EyeProtectionActivity::class.java))
        }
        iivDebug.setOnClickListener {
            startActivity(Intent(this, DebugActivity::class.java))
        }
        // A visitor has no account to log out of.
        tvLogout.visibility = if (AppLike.instance.isVisitor) View.GONE else View.VISIBLE
        tvLogout.setOnClickListener {
            mainScope().launch {
                showLoading()
                // The server is told first, while the user id is still known; the local account
                // is cleared whatever it answers.
                UserRepository.instance.logout()
                hideLoading()
                AppLike.instance.logout()
                finish()
            }
        }
    }
}
