/*
 * Runs the launch screen. It hands startup work to a SplashPresenter, which drives this activity
 * through the SplashView callbacks: a privacy consent panel, a splash ad image with a skip
 * countdown, and the move to MainActivity. The activity owns the flags that decide whether a move
 * may happen now. Visitors are sent through a one-step login before leaving, and an ad tap may
 * open a deep link or browser page stacked over MainActivity. EventBus registration lasts from
 * onCreate to onDestroy.
 */
package com.belvatia.activity.ui.splash

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.app.PendingIntent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.data.model.vip.VipBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.pay.AlipaySignNotifyBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.utils.UploadEventUtils
import com.belvatia.activity.widget.richtext.ClickSpan
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : BaseActivity(), SplashView {

    companion object Launcher {

        /**
         * Starts the splash screen from any context, passing inputExts under the "extStrJson"
         * extra; a null context does nothing.
         */
        fun start(context: Context?, inputExts: String?) {
            context?.let {
                val intent = Intent(it, SplashActivity::class.java)
                intent.putExtra("extStrJson", inputExts)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Null until handleIntent calls initPresenter; stopped in onDestroy.
     */
    private var presenter: SplashPresenter? = null

    /**
     * True while a visitor login started from this screen is pending; navigateToMain and the ad
     * tap both return early while it is set, so a second tap cannot start a second login.
     */
    private var navigating: Boolean = false

    /**
     * Result callback handed to the login helper; it clears the loading state and navigating, then
     * sets itself back to null.
     */
    private var onResult: ((Boolean) -> Unit)? = null

    /**
     * Set when an ad link goes to JumpUtils.route without producing an intent; onResume then
     * carries on to MainActivity once the user comes back.
     */
    private var goNextOnResume: Boolean = false

    /**
     * Cleared when the user follows an ad, so a countdown end or skip tap cannot open MainActivity
     * over the ad destination; onResume sets it again.
     */
    private var canGoNext = true

    // 链接中未声明 needLogin=false 时需要先登录
    private fun isLoginRequired(link: String?): Boolean {
        // Null or empty counts as needing login. The check is a plain substring match, so
        // "a?x=1&needLogin=false" returns false.
        if (link.isNullOrEmpty()) return true
        return !link.contains("needLogin=false")
    }

    private fun openUrl(url: String?) {

        //设置intent的Action属性
        val intent = Intent()
        intent.data = Uri.parse(url);
        intent.action = Intent.ACTION_VIEW
        val packageManager: PackageManager? = packageManager
        // resolveActivity confirms some app handles the ACTION_VIEW intent before startActivity,
        // which would otherwise throw when nothing matches; with no handler a toast is shown.
        if (packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        } else {
            //弹一个提示框
            toast("没有找到浏览器");
        }
    }


    /**
     * A null intent does nothing. A launch without data always starts the presenter. A launch with
     * a data URI first posts the sign result, then either closes at once (app already initialised)
     * or starts the presenter as a fresh launch.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.run {

            if (this.data != null) {
                val queryParameter = this.data?.getQueryParameter("from_type")
                queryParameter?.run {
                    val payType = this.toInt()
                }

                var code = this.data?.getQueryParameter("code")?.toString()
                if (code == "10000") {
                    code = this.data?.getQueryParameter("code")?.toString()
                    // Posted only when code equals "10000", so subscribers get type
                    // "alipay_free_sign" with success true and that code.
                    EventBus.getDefault().post(AlipaySignNotifyBean("alipay_free_sign", TextUtils.equals(code, "10000"),
                            code ?: "", null))
                }

                // With initialisation already done, this launch only delivers the result above, so
                // the splash closes without running startup again.
                if (AppLike.instance.isInitDone) {
                    finish()
                } else {
                    initPresenter()
                    AppActivityManager.instance.finishOthersDelayed(SplashActivity::class.java);
                }
            } else {
                initPresenter()
                AppActivityManager.instance.finishOthersDelayed(SplashActivity::class.java);
            }
        }
    }


    private fun initPresenter() {
        // The presenter gets this activity both as context and as SplashView; start() runs
        // straight after assignment.
        presenter = SplashPresenter(this, this).apply {
            presenter = this

            start()
        }
    }

    /**
     * Shows the privacy consent panel. Refusing closes the screen. Agreeing hides the panel,
     * stores that the alert was shown, and calls presenter.init() on mainScope 50 ms later to
     * continue startup.
     */
    override fun navigateToChooseGrade() {
        findViewById<ConstraintLayout>(R.id.privacy_cl)?.run {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.privacy_can_tv)?.run {
            setOnClickListener {
                finish()
                SensorsTracker.track("a_privacy_dialog_click_refuse")
            }
        }
        findViewById<TextView>(R.id.confirm_tv)?.run {
            setOnClickListener {
                this@SplashActivity.findViewById<ConstraintLayout>(R.id.privacy_cl)?.run {
                    visibility = View.GONE
                }
                SensorsTracker.track("click_agree_and_continue_button")
                AppKvStore.setLaunchPrivacyAlerted(true)
                mainScope.launch {
                    delay(50)
                    presenter?.init()
                }
            }
        }
        findViewById<TextView>(R.id.privacy_tv).text = "感谢您使用${AppLike.instance.appLabel}！"
        // The three links are located by character offsets from prefix.length, so any change to
        // the text after prefix needs the offsets below recomputed.
        var prefix = "感谢您的使用。我们非常重视您的个人信息和隐私保护。\n为了更好的保障您的个人权益，在您使用${AppLike.instance.appLabel}APP服务之前，请务必认真阅读"
        val text = prefix + "《用户协议》《隐私政策》和《儿童隐私政策》的全部条款，以便您了解我们如何向您提供服务，保障您的合法权益，如何收集、使用、存储、共享您的相关个人信息，如何管理您的个人相关信息，以及我们对您提供的相关信息的保护方式。"
        val spannableText = SpannableString(text)
        val span1 = ClickSpan(callback = object : ClickSpan.ClickCallback {
            override fun onSpanClick() {
                openUrl(WebUrls.licenseUrl)
            }
        }, colorRes = com.belvatia.xxb.composition.R.color.privacy_color)
        // Covers "《用户协议》", the six characters starting at prefix.length.
        spannableText.setSpan(span1, prefix.length, prefix.length + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val span2 = ClickSpan(callback = object : ClickSpan.ClickCallback {
            override fun onSpanClick() {
                openUrl(WebUrls.confidentialityUrl)
            }
        }, colorRes = com.belvatia.xxb.composition.R.color.privacy_color)
        // Ends at prefix.length + 12, covering the six characters of "《隐私政策》" and leaving out the
        // following "和".
        spannableText.setSpan(span2, prefix.length + 6, prefix.length + 6 + 7 - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val span3 = ClickSpan(callback = object : ClickSpan.ClickCallback {
            override fun onSpanClick() {
                openUrl(WebUrls.childrensPrivacyAgreementUrl)
            }
        }, colorRes = com.belvatia.xxb.composition.R.color.privacy_color)
        // Starts at prefix.length + 13, just after "和", and spans the eight characters of
        // "《儿童隐私政策》".
        spannableText.setSpan(span3, prefix.length + 6 + 7, prefix.length + 6 + 7 + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Set so taps on the text are passed to its clickable spans; without a movement method the
        // spans are only coloured.
        findViewById<TextView>(R.id.privacy_content_tv).movementMethod = android.text.method.LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.privacy_content_tv)?.run {
            this.text = spannableText
        }
    }

    override fun baseMode(): Boolean {
        return false
    }

    override fun enableLightStatusBar() = false

    override fun enableScreenshot() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "闪屏广告页"
        // On API 21+ the bars become transparent, so the skip button's top margin is 30dp plus the
        // status bar height to keep it below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .transparentNavigationBar()
                    .init()
            val layoutParams = findViewById<TextView>(R.id.tv_skip)?.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.setMargins(0,
                    DimensionUtils.dpToPx(30f) + ImmersionBar.getStatusBarHeight(this)
                    , DimensionUtils.dpToPx(15f), 0)
        }
        // Skip goes through navigateToMain, which applies the same guards as the countdown path.
        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            navigateToMain()
        }
        EventBus.getDefault().register(this)
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Hides any loading shown for a pending login when the screen leaves the foreground.
        hideLoading()
    }

    override fun onResume() {
        super.onResume()

        // Back from a page opened by JumpUtils.route: canGoNext is set again first because the ad
        // tap cleared it, and the flag is reset so later resumes do not navigate again.
        if (goNextOnResume) {
            canGoNext = true
            navigateToMain()
            goNextOnResume = false
        }
    }

    /**
     * Each tick shows the skip label and the ad button and fills splash_skip with the seconds
     * left; for example, sec 3 is formatted in as 3.
     */
    override fun updateCountdown(sec: Int) {
        findViewById<TextView>(R.id.tv_skip).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ad_btn_iv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_skip).text = getString(com.belvatia.xxb.composition.R.string.splash_skip, sec)
    }


    /**
     * Does nothing while an ad destination is opening (canGoNext false), once the activity is
     * finishing or destroyed, or while a login is pending. A visitor is sent to the one-step login
     * with onResult and a lambda that starts MainActivity. A signed-in user goes straight to
     * MainActivity and the splash finishes.
     */
    override fun navigateToMain() {
        if (!canGoNext) return
        if (isFinishing || isDestroyed) {
            return
        }
        if (navigating) return
        if (AppLike.instance.isVisitor) {
            navigating = true
            onResult = {
                hideLoading()
                navigating = false
                onResult = null
            }
            showLoading()
            ShanyanLoginHelper.instance.login(false, false, true, onResult, true, false, true, 1, true, {
                MainActivity.start(this)
                com.chuanglan.shanyan_sdk.a_2.c().a()
            })
        } else {
            val mainIntent = Intent(this, MainActivity::class.java)
            startActivity(mainIntent)
            finish()
        }
    }

    /**
     * Loads the ad image with no disk or memory caching, center-cropped into iv_ad, and records an
     * exposure; the tap handler is attached only when url is non-empty.
     */
    override fun showAdContent(path: String, url: String, contentID: String, contentDetailId: String, link: String?) {
        val options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(CenterCrop())
        Glide.with(this).load(path).apply(options).into(findViewById<ImageView>(R.id.iv_ad))

        // One banner object is shared by the exposure and click tracking calls.
        val banner = BannerImagesBean.Banner(path, 0,
                BannerImagesBean.BannerImage(url, "", "", 0, 0, 0, 0),
                contentID, contentDetailId, false, null, params = link)
        SensorsTracker.trackBannerExposure(banner)

        if (url.isNotEmpty()) {
            findViewById<ImageView>(R.id.ad_btn_iv).setOnClickListener {
                // Click analytics run on every tap, before the navigating check, so taps during a
                // pending login are still counted.
                UploadEventUtils.uploadNewBannerClickEvent(contentID, this)
                MobclickAgent.onEvent(this, "H_E_FlashScreen")
                CommonRepository.instance.reportEvent("splash")
                SensorsTracker.trackBannerClick(banner)

                if (navigating) return@setOnClickListener
                var pageContinue = false
                // Links marked needLogin=false, and signed-in users, continue at once. A visitor
                // goes through login, and a refused login closes the splash.
                if (isLoginRequired(link) && AppLike.instance.isVisitor) {
                    navigating = true
                    onResult = { agree ->
                        hideLoading()
                        pageContinue = agree
                        navigating = false
                        onResult = null
                        if (!agree) {
                            finish()
                        }
                    }
                    showLoading()
                    ShanyanLoginHelper.instance.login(false, false, true, onResult, true, false, true, 1, true, {
                        MainActivity.start(this)
                        com.chuanglan.shanyan_sdk.a_2.c().a()
                    })
                } else {
                    pageContinue = true
                }
                if (pageContinue) {
                    // Blocks the countdown and skip from opening MainActivity while the ad
                    // destination is being opened.
                    canGoNext = false
                    if (isFinishing || isDestroyed) return@setOnClickListener
                    var intent: Intent? = null
                    // The destination is chosen by prefix. "xiaoxuebao…" becomes an ACTION_VIEW
                    // deep link, and "http…" (https included) opens BrowserActivity with 11.
                    // Anything else goes to JumpUtils.route and leaves intent null.
                    if (url.startsWith("xiaoxuebao")) {
                        intent = Intent().also {
                            it.data = Uri.parse(url)
                            it.action = Intent.ACTION_VIEW
                        }
                    } else if (url.startsWith("http")) {
                        intent = BrowserActivity.createIntent(this@SplashActivity, url, 11)
                    } else {
                        JumpUtils.route(this, url)
                    }
                    val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)

                    // After route there is no intent to start; the splash stays, and onResume
                    // calls navigateToMain when the user returns.
                    if (intent == null) {
                        goNextOnResume = true
                        return@setOnClickListener
                    }

                    // A resolvable destination starts together with MainActivity beneath it, so
                    // Back lands on MainActivity. Otherwise only MainActivity starts. Either way
                    // the splash finishes.
                    val canJump = packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
                    if (canJump) {
                        // On API 19 the pair is sent through a one-shot PendingIntent instead of
                        // startActivities.
                        if (Build.VERSION.SDK_INT == 19) {
                            PendingIntent.getActivities(
                                    this@SplashActivity, 1,
                                    arrayOf(mainIntent, intent), PendingIntent.FLAG_ONE_SHOT).send()
                        } else {
                            startActivities(arrayOf(mainIntent, intent))
                        }
                    } else {
                        startActivity(mainIntent)
                    }
                    finish()
                }
            }
        }
    }

    override fun provideLayout() = com.belvatia.xxb.composition.R.layout.activity_splash

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipStatusLoaded(vip: VipBean) {
    }

}
