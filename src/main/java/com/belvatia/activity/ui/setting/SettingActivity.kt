package com.belvatia.activity.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvatia.activity.ui.base.BaseActivity

/**
 * The settings screen that Mine's settings entry opens.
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
    }
}
