/*
 * Screen for entering a login verification code. start() packs the navigation flags into intent
 * extras, and onCreate builds a LoginCodePresenter with this activity as both context and view.
 * The code input, the retry button and the voice-call text are all routed to that presenter. The
 * retry button's state comes from sticky VerifyCodeTimer.CodeNotification events on the main
 * thread; the subscription starts in onCreate and ends in onDestroy. Back and the return icon only
 * open a confirmation dialog, so the screen closes through that dialog's left button or through
 * navigateNext.
 */
package com.belvatia.activity.ui.login.verify

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.utils.VerifyCodeTimer
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.CodeEditText
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_login_code.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginCodeActivity : BaseActivity(), LoginCodeView {

    companion object {

        fun start(
                context: Context?,
                phone: String,
                codeId: Int?,
                init: Boolean,
                isGoToMainActivity: Boolean,
                fromType: Int,
                goChooseEdition: Boolean,
                needClearOtherActivity: Boolean
        ) {
            // A null context just returns, so no activity is started.
            if (context == null) return
            val intent = Intent(context, LoginCodeActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("codeId", codeId)
            intent.putExtra("init", init)
            intent.putExtra("goChooseEdition", goChooseEdition)
            intent.putExtra("fromType", fromType)
            intent.putExtra("isGoToMainActivity", isGoToMainActivity)
            intent.putExtra("needClearOtherActivity", needClearOtherActivity)
            context.startActivity(intent)
        }

    }

    /**
     * Built on the first onLoginSuccess call and reused afterwards, so repeated calls show one
     * dialog instead of stacking new ones.
     */
    private var timeErrorDialog: MessageDialog? = null

    private var presenter: LoginCodePresenter? = null


    override fun enableToolbar(): Boolean = false

    override fun provideLayout(): Int = R.layout.activity_login_code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "登录验证码页"
        // The presenter is started before any listener is attached.
        presenter = LoginCodePresenter(this, this).apply { start() }
        iv_return.setOnClickListener {
            showLaunchDelayDialog()
        }
        // Called once CodeEditText reports a complete entry; the keyboard is hidden before the
        // whole text is sent to login.
        nv_code.inputFinishListener = object : CodeEditText.InputFinishListener {
            override fun onInputFinished(text: CharSequence, length: Int) {
                KeyboardHelper2.hideKeyboard(this@LoginCodeActivity)
                presenter?.login(text.toString())
            }
        }
        nv_code.setOnClickListener { v -> KeyboardHelper2.showKeyboard(v) }
        tv_call.setOnClickListener {
            // The voice-code request runs in the callback, after the soft keyboard has been
            // hidden.
            KeyboardHelper2.hideSoftInput(nv_code) {
                resetVoiceCall()
            }
        }
        sb_retry.setOnClickListener {
            presenter?.requestCode()
        }
        val str = SpannableString("收不到验证码？点我语音验证")
        // "收不到验证码？" is 7 characters, so the span from index 7 to the end colours only the tappable
        // second clause.
        str.setSpan(ForegroundColorSpan(Color.parseColor("#3BA1FF")), 7, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_call.text = str
        KeyboardHelper2.showKeyboard(nv_code)
        SensorsTracker.track("a_page_phone_code_s1")
        // Registration comes last; because the subscriber is sticky, the latest CodeNotification
        // arrives straight away and sets the retry button before any new tick.
        EventBus.getDefault().register(this)
    }

    /**
     * Back never finishes directly: it hides the keyboard and then asks for confirmation through
     * showLaunchDelayDialog.
     */
    override fun onBackPressed() {
        KeyboardHelper2.hideSoftInput(nv_code) {
            showLaunchDelayDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        KeyboardHelper2.hideKeyboard(this)
        presenter?.onDestroy()
    }

    /**
     * available switches to the resend state; otherwise seconds is shown as the remaining
     * countdown, for example 30 gives the "retry after 30" text with the button disabled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onTimerNotify(notify: VerifyCodeTimer.CodeNotification) {
        if (notify.available) {
            showResendButton()
        } else {
            showRetryCountdown(notify.seconds)
        }
    }

    override fun showPhone(sendTo: String) {
        tv_sent_phone_num.text = getString(R.string.launch_code_send_to, sendTo)
    }

    override fun clear() {
        nv_code.clearText()
    }

    /**
     * Finishes this screen and every tracked LoginActivity; MainActivity is started only while
     * AppLike reports that initialisation is not done.
     */
    override fun navigateNext() {
        finish()
        AppActivityManager.instance.finishActivities(LoginActivity::class.java)
        if (!AppLike.instance.isInitDone) {
            MainActivity.start(this)
        }
    }

    /**
     * Shows a dialog asking the user to sync local time with the network; its right button opens
     * the system date settings in a new task.
     */
    override fun onLoginSuccess() {
        if (isFinishing) return
        if (timeErrorDialog == null) {
            timeErrorDialog = MessageDialog(this).apply {
                setMessage("请设置您的本地时间和网络同步")
                setLeftButton("取消", null)
                setRightButton("去设置", View.OnClickListener {
                    startActivity(Intent(Settings.ACTION_DATE_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                })
            }
        }
        // Shows the dialog only when it is not already on screen, which avoids calling show twice.
        if (timeErrorDialog?.isShowing == false) {
            timeErrorDialog?.show()
        }
    }

    private fun resetVoiceCall() {
        presenter?.requestCode(true)
    }

    private fun showRetryCountdown(seconds: Int) {
        sb_retry.text = getString(R.string.launch_code_can_retry_after, seconds)
        setRetryEnabled(false)
    }

    /**
     * Resending also reveals the voice-call text.
     */
    private fun showResendButton() {
        tv_call.visibility = View.VISIBLE
        sb_retry.text = "重新发送"
        setRetryEnabled(true)
    }

    /**
     * Colour and enabled state change together, so a gray button is always disabled and a blue one
     * enabled.
     */
    private fun setRetryEnabled(enabled: Boolean) {
        val colorRes = if (enabled) R.color.blue_3b else R.color.gray_D5
        sb_retry.fillColor = resources.getColor(colorRes)
        sb_retry.isEnabled = enabled
    }

    /**
     * A new dialog is built on each call; only the left button has an action, finishing the
     * activity, and the right button gets no listener.
     */
    private fun showLaunchDelayDialog() {
        if (isFinishing) {
            return
        }
        val dialog = MessageDialog(this).apply {
            setMessage(getString(R.string.launch_code_delay_warning))
            setLeftButton(getString(R.string.back), View.OnClickListener { finish() })
            setRightButton(getString(R.string.launch_wait), null)
        }
        dialog.show()
    }

}
