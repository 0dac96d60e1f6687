/*
 * Phone-number login screen that collects a number, gates submission on a privacy checkbox and a
 * resend cooldown, and hands the number to LoginPresenter. The presenter gets this activity as its
 * LoginView and is created last in onCreate. The overridden view methods prefill the form, set
 * back and skip visibility, and, on success, save the number, start the shared VerifyCodeTimer and
 * open LoginCodeActivity. Cooldown ticks arrive over EventBus through onTimerNotify, so the
 * registration made in onCreate is paired with the one removed in onDestroy. Intent extras read in
 * onCreate decide whether back shows a give-up dialog, reopens MainActivity or simply finishes.
 */
package com.belvatia.activity.ui.login

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View

import com.belvatia.activity.AppLike
import com.belvatia.activity.isValidPhone
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.login.verify.LoginCodeActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.utils.ClickableMovementMethod
import com.belvatia.activity.utils.VerifyCodeTimer
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoginActivity: BaseActivity(), LoginView {

    /**
     * Null until the end of onCreate; every use goes through a safe call.
     */
    private var presenter: LoginPresenter? = null
    //\u653e\u5f03\u767b\u5f55\u662f\u5426\u5f39\u51fa\u786e\u8ba4\u6846
    private var showCloseDialog = false
    //\u6253\u5f00\u9009\u7248\u9875\uff0c\u4ee3\u66ff\u4e8e\u6253\u5f00MainActivity
    private var goChooseEdition = false
    //\u6309\u8fd4\u56de\u952e\u662f\u5426\u6253\u5f00MainActivity
    private var onClickBackToMain = false
    //\u767b\u5f55\u7ed3\u675f\u540e\u662f\u5426\u8fdb\u5165Main
    private var isGoToMainActivity = false

    //\u662f\u5426\u53ef\u8bf7\u6c42\u9a8c\u8bc1\u7801
    private var canRequestCode = true

    //\u6309\u8fd4\u56de\u952e\u65f6\u662f\u5426\u76f4\u63a5\u5173\u95ed\u9875\u9762
    private var canFinish = true

    override fun enableToolbar() = false

    override fun needPreLogin() = false

    override fun provideLayout() = R.layout.activity_login

    /**
     * super runs first, then the presenter sees every result and decides which request codes it
     * handles.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The TextWatcher is attached before the presenter exists, so setText here already re-runs
     * checkInputValid. A non-empty saved number then forces the button on.
     */
    override fun showSavedPhone(phone: String) {
        et_phone?.setText(phone)
        et_phone?.setSelection(phone.length)
        if (phone.length > 0) {
            setNextButtonEnabled(true)
        }
    }

    /**
     * Order matters: showGiveUpDialog sets canFinish to true when no dialog is configured, and
     * leaves it false while the dialog is up so the dialog's confirm button does the finishing.
     * Example: showCloseDialog false and onClickBackToMain true starts MainActivity, then finishes
     * with the bottom slide-out. super.onBackPressed is never called.
     */
    override fun onBackPressed() {
        showGiveUpDialog()
        if (canFinish){
            if (onClickBackToMain){
                MainActivity.start(this)
            }
            finish()
            overridePendingTransition(0, R.anim.push_bottom_out)
        }
    }


    /**
     * The toolbar back arrow takes the same path as the hardware back key.
     */
    override fun onClickBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("\u767b\u5f55\u9875")
        // Starts disabled, and stays so until checkInputValid sees a valid number outside the
        // cooldown.
        setNextButtonEnabled(false)

        // Without this movement method the CallbackSpans below would not receive taps.
        login_privacy_desc_tv.movementMethod = ClickableMovementMethod()

        // The two branches differ in the lead-in text and in whether the checkbox is visible; each
        // tags its three bracketed titles with links.
        if (AppLike.instance.isReady) {
            login_privacy_check_iv.visibility = View.GONE
            login_privacy_desc_tv.text = "\u767b\u5f55\u5373\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b\u300a\u513f\u7ae5\u9690\u79c1\u653f\u7b56\u300b"
                    .toSpannable()
                    .apply {
                        val level3SpannableString = CallbackSpan { BrowserActivity.start(this@LoginActivity, WebUrls.licenseUrl) }
                        // Offsets are character counts of the literal: five characters come before
                        // the first title, and that title is six characters, so it covers [5, 11).
                        // Each later span starts at the length of the prefix up to the previous
                        // title, so the spans abut. Changing the text means changing every literal
                        // here together.
                        setSpan(level3SpannableString, 5, "\u300a\u7528\u6237\u534f\u8bae\u300b".length + 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                        val level3SpannableString2 = CallbackSpan { BrowserActivity.start(this@LoginActivity, WebUrls.confidentialityUrl) }
                        setSpan(level3SpannableString2, "\u767b\u5f55\u5373\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b".length, "\u767b\u5f55\u5373\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                        val level3SpannableString3 = CallbackSpan { BrowserActivity.start(this@LoginActivity, WebUrls.childrensPrivacyAgreementUrl) }
                        setSpan(level3SpannableString3, "\u767b\u5f55\u5373\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b".length, "\u767b\u5f55\u5373\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b\u300a\u513f\u7ae5\u9690\u79c1\u653f\u7b56\u300b".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
        } else {
            login_privacy_desc_tv.text = "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b\u300a\u513f\u7ae5\u9690\u79c1\u653f\u7b56\u300b"
                    .toSpannable()
                    .apply {
                        val level3SpannableString = CallbackSpan { BrowserActivity.start(this@LoginActivity, WebUrls.licenseUrl) }
                        // Same scheme with a seven-character lead-in, so the first span covers [7,
                        // 13).
                        setSpan(level3SpannableString, 7, "\u300a\u7528\u6237\u534f\u8bae\u300b".length + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                        val level3SpannableString2 = CallbackSpan { BrowserActivity.start(this@LoginActivity, WebUrls.confidentialityUrl) }
                        setSpan(level3SpannableString2, "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b".length, "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                        val level3SpannableString3 = CallbackSpan { BrowserActivity.start(this@LoginActivity, WebUrls.childrensPrivacyAgreementUrl) }
                        setSpan(level3SpannableString3, "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b".length, "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u300a\u9690\u79c1\u653f\u7b56\u300b\u300a\u513f\u7ae5\u9690\u79c1\u653f\u7b56\u300b".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
            // In this branch the user must tick the box before validatePrivacyCheck lets a submit
            // through.
            login_privacy_check_iv.isChecked = false
        }



        // Tapping anywhere on the row toggles the checkbox and runs its listener below.
        ll_contract.setOnClickListener {
            login_privacy_check_iv.performClick()
        }
        // Only hides the warning once the box is checked; unchecking does not show it again.
        login_privacy_check_iv.setOnClickListener {
            if (login_privacy_check_iv.isChecked) {
                toast_iv.visibility = View.GONE
            }
        }

        iv_back.setOnClickListener {
            onClickBack()
        }

        skip_tv?.setOnClickListener {
            skipToMain()
        }

        // The privacy gate runs first; the presenter receives the raw field text.
        sb_next.setOnClickListener {
            if (!validatePrivacyCheck()) {
                return@setOnClickListener
            }
            presenter?.submitPhone(et_phone.editableText.toString())
        }

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Re-evaluates the button on every edit, and blanks the stored default phone once the
            // field is emptied.
            override fun afterTextChanged(s: Editable?) {
                checkInputValid()
                if (s?.toString()?.length == 0) {
                    AppKvStore.setDefaultPhone("")
                }
            }

        })
        // The clear action blanks the stored default the same way as emptying by hand.
        et_phone.setupClearEventListener { AppKvStore.setDefaultPhone("") }
        // Missing extras or a null intent read as false. The Launcher defaults showCloseDialog to
        // true, so the false fallback applies only to intents built elsewhere.
        showCloseDialog = intent?.getBooleanExtra("showCloseDialog", false) ?: false
        goChooseEdition = intent?.getBooleanExtra("goChooseEdition", false) ?: false
        isGoToMainActivity = intent?.getBooleanExtra("isGoToMainActivity", false) ?: false
        onClickBackToMain = intent?.getBooleanExtra("onClickBackToMain", false) ?: false
        //\u542f\u52a8\u57cb\u70b9
        SensorsTracker.track("a_page_phone_login_s1")
        //\u57cb\u70b9\uff1a\u767b\u5f55\u5199\u624b\u673a\u53f7\u9875\u7684\u9875\u9762\u8bbf\u95ee
        val trackParams1 = JSONObject()
        trackParams1.put("login_page_type", 2)
        SensorsTracker.track("a_page_login_page", trackParams1)

        // Resets the subtitle and strips its drawables; it is overwritten just below when privacy
        // is already accepted.
        subTitle.text = resources.getText(R.string.new_ui_login_subtitle)
        subTitle.setCompoundDrawables(null, null, null, null)

        // With the dialog enabled, back no longer finishes directly; only the dialog's confirm
        // sets canFinish again.
        if (showCloseDialog) {
            canFinish = false
        }

        //\u767b\u5f55\u63d0\u793a
        if (AppLike.instance.isPrivacyAccepted) {
            subTitle.text = getString(R.string.app_login_tip)
        }
        // The keyboard opens right away; onPause hides it again.
        KeyboardHelper2.showKeyboard(et_phone)

        // Created last so that the views, listeners and intent flags are in place before start()
        // can call back into the view methods.
        presenter = LoginPresenter(this, this).apply {
            start()
        }
        // Needed for onTimerNotify; unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        KeyboardHelper2.hideKeyboard(this)
    }

    /**
     * Enabled only when a code may be requested and the text passes isValidPhone. Whether the
     * country code reads exactly "+86" is passed in as a flag. A null field gives null, and "==
     * true" turns that into false.
     */
    private fun checkInputValid() {
        setNextButtonEnabled(canRequestCode
                && et_phone?.text?.isValidPhone(countryCode.text == "+86") == true)
    }

    /**
     * Colour and enabled state change together so the button never looks active while it is
     * disabled.
     */
    private fun setNextButtonEnabled(enable: Boolean) {
        val color = if (enable) R.color.blue_3b else R.color.gray_D5
        sb_next?.setFillColor(resources.getColor(color))
        sb_next?.isEnabled = enable
    }

    private fun showGetCodeButton() {
        sb_next?.text = "\u83b7\u53d6\u9a8c\u8bc1\u7801"
    }

    /**
     * Delivered on the main thread. Example: available false with seconds 42 blocks requests,
     * disables the button and shows the retry label formatted with 42; available true restores the
     * request label and re-checks the input.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimerNotify(notify: VerifyCodeTimer.CodeNotification) {
        canRequestCode = notify.available
        checkInputValid()
        if (notify.available) {
            showGetCodeButton()
        } else {
            showRetryCountdown(notify.seconds)
        }
    }

    private fun showRetryCountdown(seconds: Int) {
        sb_next?.text = getString(R.string.launch_code_can_retry_after, seconds)
    }

    /**
     * For example, code "86" gives "+86", which checkInputValid then compares against for phone
     * validation.
     */
    override fun showSavedAccount(code: String) {
        countryCode.text = "+$code"
    }

    /**
     * INVISIBLE rather than GONE keeps the back arrow's space in the layout on first login.
     */
    override fun showInitState(isFirstLogin: Boolean, isShowSkipText: Boolean) {
        iv_back?.visibility = if (isFirstLogin) View.INVISIBLE else View.VISIBLE
        skip_tv?.visibility = if (isShowSkipText) View.VISIBLE else View.GONE
    }

    /**
     * The number is read from the field again here, saved as the default, and used to start the
     * shared cooldown before the code screen opens. The button is not re-evaluated here; the next
     * timer event or text edit does that.
     */
    override fun refreshLoginState(isFirstLogin: Boolean, limitCountDownTime: Int?, showCanReceiveNewUserPrize: Boolean, needShowCloseIcon: Boolean, fromType: Int) {
        val phone = et_phone?.editableText.toString()
        AppKvStore.setDefaultPhone(phone)
        VerifyCodeTimer.instance.start()
        LoginCodeActivity.start(this, phone, limitCountDownTime, isFirstLogin, showCanReceiveNewUserPrize, fromType, goChooseEdition, needShowCloseIcon)
        canRequestCode = false
    }


    /**
     * While the dialog is showing, canFinish stays false, so onBackPressed does not finish.
     */
    private fun showGiveUpDialog() {
        if (showCloseDialog){
            MessageDialog(this)
                    .apply {
                        setTitle(resources.getString(R.string.give_up_login_title))
                        setMessage(resources.getString(R.string.give_up_login_content))
                        setLeftButton(resources.getString(R.string.confirm_give_up)) {
                            //\u5f39\u51fa\u786e\u8ba4\u6846\uff1a\u786e\u8ba4\u653e\u5f03
                            SensorsTracker.track("a_click_login_intercept_dialog_confirm_s1")
                            // On confirm, canFinish is set to true and the screen closes. When
                            // isGoToMainActivity is set and a user id exists, MainActivity is
                            // opened first.
                            canFinish = true
                            if (isGoToMainActivity) {
                                if (AppLike.instance.userId.isNullOrEmpty()){
                                    finish()
                                }else{
                                    MainActivity.start(this@LoginActivity)
                                }
                            }
                            finish()
                        }
                        // The cancel listener only records tracking, so the login screen stays
                        // open.
                        setRightButton(resources.getString(R.string.let_me_think_again), CancelClickListener)
                    }.show()
            // Hides the keyboard so it does not cover the dialog.
            KeyboardHelper2.hideKeyboardIfVisible(this)
            //\u57cb\u70b9\uff1a\u5f39\u51fa\u767b\u5f55\u62e6\u622a\u5f39\u7a97
            SensorsTracker.track("a_login_intercept_dialog_show_s1")
        }else{
            // With no dialog configured, back finishes immediately.
            canFinish = true
        }
    }

    /**
     * Opens MainActivity on top; this screen is not finished here.
     */
    private fun skipToMain() {
        //\u8df3\u8fc7\u6309\u94ae\u57cb\u70b9
        val trackParams = JSONObject()
        trackParams.put("type", 2)
        SensorsTracker.track("a_click_login_page_skip", trackParams)
        MainActivity.start(this)
    }

    /**
     * Blocks the submit and shows the warning image until the checkbox is ticked; the keyboard is
     * hidden so the warning stays visible.
     */
    private fun validatePrivacyCheck(): Boolean {
        if (!login_privacy_check_iv.isChecked) {
            KeyboardHelper2.hideKeyboard(this)
            toast_iv.visibility = View.VISIBLE
            return false
        }
        return true
    }


    /**
     * Runs the supplied action, then reports the click to the auto-track helper.
     */
    class CallbackSpan(private val listener: () -> Unit): ClickableSpan() {
        override fun onClick(widget: View) {
            listener.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
        }

        /**
         * Replaces the default link styling with a fixed dark colour, bold and no underline, so
         * the titles read as emphasis rather than links.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#2B333A")
            ds.isUnderlineText = false
            ds.isFakeBoldText = true
        }
    }

    companion object Launcher {

        /**
         * A null context is ignored. When the caller only has an Application context,
         * FLAG_ACTIVITY_NEW_TASK is set, because starting an activity from outside an activity
         * needs a task. Every argument is passed as an extra, including several this class does
         * not read itself.
         */
        fun start(context: Context?,
                   init: Boolean = false,
                   showCloseDialog: Boolean = true,
                   goChooseEdition: Boolean = false,
                   isGoToMainActivity: Boolean = false,
                   onClickBackToMain: Boolean = false,
                   needShowSkipText: Boolean = false,
                   fromType: Int = -1,
                   needClearOtherActivity: Boolean = true) {
            context ?: return
            context.startActivity(Intent(context, LoginActivity::class.java)
                    .apply {
                        putExtra("init", init)
                        putExtra("showCloseDialog", showCloseDialog)
                        putExtra("goChooseEdition", goChooseEdition)
                        putExtra("needShowSkipText", needShowSkipText)
                        putExtra("isGoToMainActivity", isGoToMainActivity)
                        putExtra("onClickBackToMain", onClickBackToMain)
                        putExtra("needClearOtherActivity", needClearOtherActivity)
                        putExtra("fromType", fromType)
                        if (context is Application) {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    })

        }
    }
}
