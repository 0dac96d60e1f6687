/*
 * Drives a one-step phone login through the imported SDK entry point a_2.c(), and falls back to
 * LoginActivity when that path is switched off or fails. The single instance is created lazily,
 * and its init block passes a key to a_2.c().a with a callback that only logs. login checks
 * ConfigStore.oneStepLoginControl and calls SensorsTracker.trackAppInstall through clearCache.
 * pullLoginPage then builds one of two page layouts in showLoginView, and afterwards calls
 * a_2.c().a with one callback for opening the page and one for its outcome. A token outcome is
 * exchanged through LoginRepository and finished in onLoginSuccess. The only mutable field is
 * lastPrefetchTime, which throttles prefetchLoginNumber.
 */
package com.belvatia.activity.ui.login.onestep

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chuanglan.shanyan_sdk.a_2
import com.chuanglan.shanyan_sdk.f.d_2
import com.chuanglan.shanyan_sdk.f.e_2
import com.chuanglan.shanyan_sdk.f.g
import com.chuanglan.shanyan_sdk.f.h
import com.chuanglan.shanyan_sdk.f.i
import com.chuanglan.shanyan_sdk.g.b_2.b_3
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.store.V6Store
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.http.repository.LoginRepository
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.toast
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.KeyProvider
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import org.json.JSONObject

/**
 * Use it through instance. Constructing it directly runs the init block again and repeats the
 * a_2.c().a call with the key.
 */
class ShanyanLoginHelper {
    private val TAG = ShanyanLoginHelper::class.java.simpleName
    /**
     * Appended to KeyProvider.shanyanKeyPrefix in init. The joined string is the key argument, so
     * changing either part changes the key that is passed.
     */
    private val appSuffix = "tF"
    /**
     * Epoch millis of the last prefetch whose callback reported 1002. It stays 0 until then, so
     * the first call is never throttled, and failed prefetches leave it unchanged so they never
     * delay a retry.
     */
    private var lastPrefetchTime = 0L

    init {
        // The callback only logs: 1002 goes to debug and any other code goes to error with its
        // reason. Nothing reads the outcome, so later a_2.c() calls proceed regardless.
        a_2.c().a(AppLike.instance, KeyProvider.shanyanKeyPrefix + appSuffix, object : e_2 {
            override fun a(code: Int, result: String) {
                if (code == 1002) {
                    Log.d(TAG, "闪验初始化成功 result -> $result")
                } else {
                    Log.e(TAG, "闪验初始化失败 code -> $code  reason -> $result")
                }
            }
        })
    }

    companion object {
        /**
         * By default, by lazy initializes under synchronization, so concurrent first accesses
         * still build one instance and run init once.
         */
        val instance: ShanyanLoginHelper by lazy { ShanyanLoginHelper() }
    }

    /**
     * Only calls SensorsTracker.trackAppInstall(), which login runs on every call that reaches the
     * page.
     */
    private fun clearCache() {
        SensorsTracker.trackAppInstall()
    }

    fun prefetchLoginNumber() {
        if (!ConfigStore.oneStepLoginControl) return

        // Returns when the last successful prefetch was under 10 s ago. For example, with a
        // success stamped at 100000 ms, a call at 105000 gives 5000 < 10000 and returns, while one
        // at 111000 gives 11000 and proceeds. Two calls made before the first callback fires both
        // go through.
        if (System.currentTimeMillis() - lastPrefetchTime < 10000) return

        a_2.c().a(object : d_2 {
            override fun a(code: Int, result: String) {
                if (code == 1002) {
                    Log.d(TAG, "闪验预取号成功 result -> $result")
                    // Stamped when the success is reported, not when the request was sent, so the
                    // 10 s window starts at the callback.
                    lastPrefetchTime = System.currentTimeMillis()
                } else {
                    Log.e(TAG, "闪验预取号失败 code -> $code  reason -> $result")
                }
            }
        })
    }

    /**
     * With one-step login off and no forced page, it opens LoginActivity and reports false at
     * once. Otherwise the result comes later from pullLoginPage's callbacks, so onResult may be
     * called synchronously, asynchronously, or not at all (the cancel dialog never calls it).
     */
    fun login(
        forceLoginPage: Boolean = false,
        showCloseButton: Boolean = true,
        isFromSkip: Boolean = false,
        onResult: ((Boolean) -> Unit)? = null,
        isFullScreen: Boolean = false,
        showLogo: Boolean = true,
        isPhoneLoginOnly: Boolean = false,
        loginType: Int = -1,
        skipPrivacyCheck: Boolean = false,
        onSkip: (() -> Unit)? = null,
        showAgreement: Boolean = true,
        onDismiss: (() -> Unit)? = null
    ) {
        if (!ConfigStore.oneStepLoginControl && !forceLoginPage) {
            // showCloseButton is passed negated as the first flag, the same mapping the failure
            // fallbacks in pullLoginPage use.
            LoginActivity.start(AppLike.instance, !showCloseButton, showLogo, needShowSkipText = isFromSkip, fromType = loginType)
            onResult?.invoke(false)
            return
        }

        clearCache()
        // The arguments are positional, and pullLoginPage orders them differently from login
        // (showLogo before isFullScreen). Reordering either signature can swap same-typed flags
        // without a compile error.
        pullLoginPage(forceLoginPage, showCloseButton, isFromSkip, onResult, showLogo, isFullScreen, isPhoneLoginOnly, showAgreement, loginType, skipPrivacyCheck, onDismiss, onSkip)
    }

    /**
     * onResult(true) comes only from a successful token exchange. onResult(false) comes from every
     * other path except the give-up dialog and a token that arrives with no current base activity.
     */
    private fun pullLoginPage(forceLoginPage: Boolean, showCloseButton: Boolean, isFromSkip: Boolean, onResult: ((Boolean) -> Unit)?, showLogo: Boolean, isFullScreen: Boolean, isPhoneLoginOnly: Boolean, showAgreement: Boolean, loginType: Int, skipPrivacyCheck: Boolean, onDismiss: (() -> Unit)?, onSkip: (() -> Unit)?) {

        // Runs before the a_2.c().a call below, so the configuration from showLoginView is handed
        // over first. forceLoginPage alone picks the layout.
        showLoginView(
            forceLoginPage,
            showCloseButton,
            isPhoneLoginOnly,
            isFullScreen,
            showAgreement,
            showLogo = showLogo,
            skipPrivacyCheck = skipPrivacyCheck,
            isFromSkip = isFromSkip,
            loginType = loginType,
            onSkip = onSkip
        )

        a_2.c().a(false, object : h {
            override fun a(code: Int, result: String) {
                // On 1000 only an analytics event with login_page_type 1 is tracked; onResult
                // waits for the g callback.
                if (code == 1000) {
                    // 授权登录唤起成功
                    val properties = JSONObject()
                    properties.put("login_page_type", 1)
                    SensorsTracker.track("a_page_login_page", properties)
                } else {
                    // 授权登录唤起失败
                    a_2.c().a()
                    // With forceLoginPage set no LoginActivity is opened, but onResult(false)
                    // still fires.
                    if (!forceLoginPage) {
                        LoginActivity.start(AppLike.instance, !showCloseButton, showLogo, needShowSkipText = isFromSkip, fromType = loginType)
                    }
                    onResult?.invoke(false)
                }
            }
        }, object : g {
            override fun a(code: Int, result: String) {
                if (code == 1000) {
                    // 免密登录获取token成功

                    // 在这儿调取本机号码认证走登录逻辑
                    a_2.c().b()
                    // The exchange needs a base activity for showLoading and hideLoading. If
                    // currentBaseActivity is null, nothing further runs and onResult is not
                    // called.
                    val currentActivity = AppActivityManager.instance.currentBaseActivity
                    currentActivity?.let {

                        it.showLoading()
                        // The callback's result string is sent as the token. Both outcomes call
                        // a_2.c().a() and hideLoading first. Success then reports true and runs
                        // onLoginSuccess on the same activity, while failure falls back as the
                        // other error paths do.
                        LoginRepository.instance.loginWithToken(
                                result,
                                {
                                    a_2.c().a()
                                    it.hideLoading()
                                    onResult?.invoke(true)
                                    onLoginSuccess(it, isPhoneLoginOnly, loginType, showAgreement = showAgreement)
                                },
                                { apiException ->
                                    run {
                                        a_2.c().a()
                                        it.hideLoading()
                                        if (!forceLoginPage) {
                                            LoginActivity.start(AppLike.instance, !showCloseButton, showLogo, needShowSkipText = isFromSkip, fromType = loginType)
                                        }
                                        onResult?.invoke(false)
                                    }
                                })
                    }
                } else if (code == 1011) { //用户取消授权也就是点击返回键按钮
                    // The give-up dialog is reached only when showLogo is true and privacy is not
                    // yet accepted. Otherwise b() then a() run, onSkip fires if skipPrivacyCheck
                    // is set, and false is reported.
                    if (showLogo) {
                        if (AppLike.instance.isPrivacyAccepted) {
                            a_2.c().b()
                            a_2.c().a()
                            if (skipPrivacyCheck) onSkip?.invoke()
                            onResult?.invoke(false)
                            return
                        }
                        // With no current activity the cancel is dropped: no dialog, no a_2.c()
                        // calls and no onResult.
                        AppActivityManager.instance.currentActivity?.let {
                            MessageDialog(it).run {
                                this.setTitle(it.resources.getString(R.string.give_up_login_title))
                                this.setMessage(it.resources.getString(R.string.give_up_login_content))
                                // Neither button reports onResult. With showCloseButton true,
                                // confirming runs b() then a() and calls onSkip only if
                                // skipPrivacyCheck is set. With it false, only b() runs; outside
                                // the skip flow every activity is finished first, and onSkip fires
                                // only if privacy has been accepted by then.
                                this.setLeftButton(it.resources.getString(R.string.confirm_give_up)) {
                                    if (showCloseButton) {
                                        a_2.c().b()
                                        a_2.c().a()
                                        if (skipPrivacyCheck) onSkip?.invoke()
                                    } else {
                                        a_2.c().b()
                                        if (isFromSkip) {
                                            if (AppLike.instance.isPrivacyAccepted) onSkip?.invoke()
                                        } else {
                                            AppActivityManager.instance.finishAll()
                                            if (AppLike.instance.isPrivacyAccepted) onSkip?.invoke()
                                        }
                                    }
                                }
                                this.setRightButton(it.resources.getString(R.string.let_me_think_again), null)
                                this.show()
                            }
                        }
                    } else {
                        a_2.c().b()
                        a_2.c().a()
                        if (skipPrivacyCheck) onSkip?.invoke()
                        onResult?.invoke(false)
                        return
                    }
                } else {
                    //其他失败关闭授权页
                    a_2.c().b()
                    a_2.c().a()
                    if (!forceLoginPage) {
                        // Unlike the other fallbacks, showLogo is not passed here, so the
                        // launcher's default (give-up dialog on) applies.
                        LoginActivity.start(AppLike.instance, !showCloseButton, needShowSkipText = isFromSkip, fromType = loginType)
                    }
                    onResult?.invoke(false)
                }
            }
        })
    }

    /**
     * Only forceLoginPage chooses the layout: true gives the switch-account layout, and false
     * gives the layout with the other-phone, welcome, tip and optional skip views. Both end by
     * passing builder.a() to a_2.c().a.
     */
    private fun showLoginView(forceLoginPage: Boolean = false, showCloseButton: Boolean = true, isPhoneLoginOnly: Boolean = false, isFullScreen: Boolean = false, showAgreement: Boolean = true, showLogo: Boolean = true, context: Context? = null, skipPrivacyCheck: Boolean = false, isFromSkip: Boolean = false, loginType: Int = -1, onSkip: (() -> Unit)? = null) {
        if (forceLoginPage) {
            showSwitchAccountDialog(isPhoneLoginOnly, loginType, showAgreement)
        } else {
            showOtherPhoneLogin(showCloseButton, isFullScreen, isPhoneLoginOnly, loginType, skipPrivacyCheck, isFromSkip, showLogo, showAgreement, onSkip)
        }
    }

    private fun showSwitchAccountDialog(isPhoneLoginOnly: Boolean, loginType: Int, showAgreement: Boolean) {
        // 自定义切换账号按钮
        val switchAccountText = TextView(AppLike.instance).apply {
            text = "切换账号"
            textSize = 14f
            setTextColor(ContextCompat.getColor(AppLike.instance, R.color.colorSecondaryText))
        }
        val switchAccountLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            setMargins(0, DimensionUtils.dpToPx(140f), 0, 0)
        }
        switchAccountText.layoutParams = switchAccountLp

        // 自定义loading布局
        val loadingView = LayoutInflater.from(AppLike.instance).inflate(R.layout.layout_dialog_loading, null)
        // Fixed at 100x100 dp and centered. showOtherPhoneLogin repeats the same inflate and
        // params, so a change to the loading view must be made in both.
        val loadingLp = RelativeLayout.LayoutParams(DimensionUtils.dpToPx(100f), DimensionUtils.dpToPx(100f)).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        loadingView.layoutParams = loadingLp

        // 配置详情
        val screenWidth = DimensionUtils.pxToDp(ScreenUtils.getScreenWidth().toFloat())
        val builder = b_3()
        // The values are passed straight to b_3 setters. The two layouts call the same setters
        // with different values (p gets 15 here and 147 there), so check both when adjusting one.
        builder.a(true, screenWidth, 330, 0, 0, true)
        builder.b("登录注册领取1元奖学金红包")
        builder.n(18)
        builder.m(20)
        builder.j(20)
        builder.d(ContextCompat.getDrawable(AppLike.instance, R.mipmap.ic_home_login_dialog_close))
        builder.k(10)
        builder.c(ContextCompat.getDrawable(AppLike.instance, R.drawable.ic_one_step_logo))
        builder.i(0)
        builder.f(0)
        builder.h(0)
        builder.p(15)
        builder.r(20)
        builder.q(ContextCompat.getColor(AppLike.instance, R.color.black_1a))
        builder.b(ContextCompat.getDrawable(AppLike.instance, R.drawable.bg_one_step_login))
        builder.a(40)
        builder.d(16)
        builder.b(85)
        builder.a("本机号码一键登录")
        builder.c(Color.WHITE)
        builder.a("用户协议", WebUrls.licenseUrl)
        builder.c("隐私政策", WebUrls.confidentialityUrl)
        builder.u(12)
        builder.a("登录即同意", "、", "及", "", "并授权知行获取本机号码")
        builder.b(true)
        builder.i(true)
        builder.a(ContextCompat.getColor(AppLike.instance, R.color.colorAccent), ContextCompat.getColor(AppLike.instance, R.color.blue_main))
        builder.s(10)
        builder.v(45)
        builder.w(ContextCompat.getColor(AppLike.instance, R.color.colorSecondaryText))
        builder.x(12)
        // A click opens LoginActivity with only fromType set, using the callback's context or else
        // the application, then calls a_2.c().a(). Unlike the other-phone button, it tracks no
        // analytics.
        builder.a(switchAccountText, true, false, object : i {
            override fun a(context: Context?, view: View?) {
                LoginActivity.start(context
                        ?: AppLike.instance, fromType = loginType)
                a_2.c().a()
            }
        })
        builder.a(loadingView)

        // 显示授权登录页面
        val activityConfigs = builder.a()
        a_2.c().a(activityConfigs)
    }

    /**
     * Several setters follow the caller's flags. With showCloseButton false, f gets true and both
     * m and j get 0; with it true, f gets false and both get 24. AppLike.instance.isReady picks
     * the agreement prefix text and the b and i flags, so the page differs before and after that
     * flag turns true.
     */
    private fun showOtherPhoneLogin(showCloseButton: Boolean, isFullScreen: Boolean, isPhoneLoginOnly: Boolean, loginType: Int, skipPrivacyCheck: Boolean, isFromSkip: Boolean, showLogo: Boolean, showAgreement: Boolean, onSkip: (() -> Unit)? = null) {
        // 自定义其他手机号登录按钮
        val otherPhoneText = TextView(AppLike.instance).apply {
            text = "其他手机号登录"
            textSize = 14f
            setTextColor(ContextCompat.getColor(AppLike.instance, R.color.blue_3b))
        }
        val otherPhoneLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        otherPhoneLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        otherPhoneLp.setMargins(0, DimensionUtils.dpToPx(154f), DimensionUtils.dpToPx(37f), 0)
        otherPhoneText.layoutParams = otherPhoneLp

        // 欢迎登录
        val welcomeText = TextView(AppLike.instance).apply {
            text = "欢迎登录"
            textSize = 28f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(AppLike.instance, R.color.black_1a))
        }
        val welcomeLp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        welcomeLp.setMargins(DimensionUtils.dpToPx(74f), DimensionUtils.dpToPx(28f), 0, 0)
        welcomeText.layoutParams = welcomeLp

        // 登录提示文字
        val tipText = TextView(AppLike.instance).apply {
            setTextColor(ContextCompat.getColor(AppLike.instance, R.color.gray_99))
            textSize = 14f
            text = AppLike.instance.getString(R.string.app_login_tip)
        }
        val tipLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        tipLp.setMargins(DimensionUtils.dpToPx(30f), DimensionUtils.dpToPx(77f), 0, 0)
        tipText.layoutParams = tipLp

        // 图标
        val iconView = ImageView(AppLike.instance).apply {
            setImageResource(R.mipmap.login_toast_icon_f_shanyan)
        }
        val iconLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        iconLp.setMargins(DimensionUtils.dpToPx(20f), DimensionUtils.dpToPx(226f), 0, 0)
        iconView.layoutParams = iconLp

        // 自定义loading布局
        val loadingView = LayoutInflater.from(AppLike.instance).inflate(R.layout.layout_dialog_loading, null)
        val loadingLp = RelativeLayout.LayoutParams(DimensionUtils.dpToPx(100f), DimensionUtils.dpToPx(100f)).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        loadingView.layoutParams = loadingLp

        // 配置详情
        val screenWidth = DimensionUtils.pxToDp(ScreenUtils.getScreenWidth().toFloat()) - 60
        val builder = b_3()
        builder.b("")
        builder.d(false)
        builder.a(false)
        builder.d(ContextCompat.getDrawable(AppLike.instance, R.mipmap.ic_shanyan_login_close))
        builder.f(!showCloseButton)
        builder.l(DimensionUtils.dpToPx(5f))
        builder.m(if (showCloseButton) 24 else 0)
        builder.j(if (!showCloseButton) 0 else 24)
        builder.c(ContextCompat.getDrawable(AppLike.instance, R.mipmap.login_logo_icon))
        builder.i(36)
        builder.f(36)
        builder.h(30)
        builder.g(30)
        builder.p(147)
        builder.o(30)
        builder.r(22)
        builder.q(ContextCompat.getColor(AppLike.instance, R.color.black_1a))
        builder.b(ContextCompat.getDrawable(AppLike.instance, R.drawable.bg_one_step_login))
        builder.a(50)
        builder.e(screenWidth)
        builder.d(16)
        builder.e(true)
        builder.b(202)
        builder.a("本机号码一键登录")
        builder.c(Color.WHITE)
        builder.a("用户协议", WebUrls.licenseUrl)
        builder.c("隐私政策", WebUrls.confidentialityUrl)
        builder.b("儿童隐私政策", WebUrls.childrensPrivacyAgreementUrl)
        builder.h(false)
        builder.u(13)
        // Only the first of the five strings varies. The rest are empty here, while the
        // switch-account layout passes joining words.
        builder.a(if (AppLike.instance.isReady) "登录即同意" else "我已阅读并同意", "", "", "", "")
        builder.b(AppLike.instance.isReady)
        builder.c(true)
        builder.c(0, 2)
        builder.b(15, 15)
        builder.a(4, 4, 4, 4)
        builder.i(AppLike.instance.isReady)
        builder.e(ContextCompat.getDrawable(AppLike.instance, R.drawable.ic_login_privacy_unchecked))
        builder.a(ContextCompat.getDrawable(AppLike.instance, R.drawable.ic_login_privacy_checked))
        builder.a(ContextCompat.getColor(AppLike.instance, R.color.gray_99), ContextCompat.getColor(AppLike.instance, R.color.black_1a))
        builder.t(272)
        builder.g(true)
        builder.v(203)
        builder.w(ContextCompat.getColor(AppLike.instance, R.color.colorSecondaryText))
        builder.x(0)
        // Tracks the click and opens LoginActivity with false as the first flag whatever
        // showCloseButton is, passing showLogo and isFromSkip through. a_2.c().a() is not called
        // here, unlike the switch-account button.
        builder.a(otherPhoneText, false, false, object : i {
            override fun a(context: Context?, view: View?) {
                SensorsTracker.track("a_click_one_key_login_other_phone_s1")
                LoginActivity.start(context
                        ?: AppLike.instance, false, showLogo, needShowSkipText = isFromSkip, fromType = loginType)
            }
        })
        // The welcome and tip texts use the same add call with no-op listeners, so clicking them
        // does nothing.
        builder.a(welcomeText, false, false, object : i {
            override fun a(context: Context?, view: View?) {}
        })
        builder.a(tipText, false, false, object : i {
            override fun a(context: Context?, view: View?) {}
        })
        builder.a(loadingView)

        // Code 2 stores in V6Store whether code2 equals 1. Code 3 with code2 0 shows a toast, and
        // other codes are ignored. This listener is set only on this layout, once per call.
        a_2.c().a(object : com.chuanglan.shanyan_sdk.f.a_2 {
            override fun a(code: Int, code2: Int, reason: String) {
                when (code) {
                    2 -> {
                        V6Store.instance.setLoginPrivacyChecked(code2 == 1)
                    }
                    3 -> {
                        if (code2 == 0) {
                            AppLike.instance.toast("登录前请先勾选协议")
                        }
                    }
                }
            }
        })

        // The skip button appears only when privacy is accepted and V6Store marks a new-user path.
        // Its third add argument is true, and it is false for every other added view.
        if (AppLike.instance.isPrivacyAccepted && V6Store.instance.isNewUserPath) {
            val skipText = TextView(AppLike.instance).apply {
                text = "跳过"
                textSize = 14f
                setTextColor(ContextCompat.getColor(AppLike.instance, R.color.gray_66))
            }
            val skipLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            skipLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            skipLp.setMargins(0, DimensionUtils.dpToPx(12f), DimensionUtils.dpToPx(30f), 0)
            skipText.layoutParams = skipLp
            builder.a(skipText, false, true, object : i {
                override fun a(context: Context?, view: View?) {
                    // Calls a() then b(), the reverse of the order in pullLoginPage's cancel
                    // paths. It then tracks the skip with type 1 and calls onSkip; onResult is not
                    // invoked.
                    a_2.c().a()
                    a_2.c().b()
                    val properties = JSONObject()
                    properties.put("type", 1)
                    SensorsTracker.track("a_click_login_page_skip", properties)
                    onSkip?.invoke()
                }
            })
        }
        // 显示授权登录页面
        a_2.c().a(builder.a())
    }

    /**
     * Tracks a_event_login_success with the type only when loginType is not -1: for example, 2
     * gives {"type":2}, and -1 tracks nothing. MainActivity starts only while
     * AppLike.instance.isInitDone is false. pullLoginPage calls this after a successful token
     * exchange, with the current base activity as context.
     */
    fun onLoginSuccess(context: Context, isPhoneLoginOnly: Boolean = false, loginType: Int = -1, isAutoLogin: Boolean = false, showAgreement: Boolean = true) {
        if (loginType != -1) {
            val json = JSONObject()
            json.put("type", loginType)
            SensorsTracker.track("a_event_login_success", json)
        }
        if (!AppLike.instance.isInitDone) {
            MainActivity.start(context)
        }
    }
}
