/*
 * Ties the cancellation button to a confirmation checkbox. The button starts disabled, and the
 * checkbox copies its checked state into the button's enable flag. A tap opens QiyuMessageActivity
 * only while that flag is set and shows a toast otherwise. The description text lists what
 * cancelling removes and names the app by its label.
 */
package com.belvatia.activity.ui.setting.account

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.service.QiyuMessageActivity
import com.belvatia.activity.widget.XXBButton

class AccountCancellationActivity : BaseActivity() {

    override fun provideLayout() = com.belvatia.xxb.composition.R.layout.activity_account_cancellation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("账户注销页")
        val toolbarTitle = getString(com.belvatia.xxb.composition.R.string.account_cancellation)
        setToolbarTitle(toolbarTitle)
        // Disabled before the listener is attached, so an unchecked box and a disabled button
        // match on first display.
        findViewById<XXBButton>(R.id.account_cancellation_tv).enable = false
        findViewById<CheckBox>(R.id.account_cancellation_select_cb).setOnCheckedChangeListener { _, isChecked ->
            findViewById<XXBButton>(R.id.account_cancellation_tv).enable = isChecked
        }
        findViewById<XXBButton>(R.id.account_cancellation_tv).setOnClickListener {
            // The click handler reads the same enable flag the checkbox writes, so the checkbox
            // state alone decides between opening the chat screen and showing the toast.
            if (findViewById<XXBButton>(R.id.account_cancellation_tv).enable)
                QiyuMessageActivity.start(this, null)
            else
                toast("您尚未选择相关协议")
        }
        // The safe call skips setting the text when the layout has no des_tv view.
        findViewById<TextView>(R.id.des_tv)?.text = "1.无法登录\n注销后，您将无法登录${AppLike.instance.appLabel}。\n\n2.信息抹除，无法恢复\n注销后将永久删除账号内的所有信息包括不限于已购会员、学习记录、个人资料等。"
    }
}
