/*
 * Keeps process-wide device details and the logged-in account in memory, and starts the
 * third-party libraries. attachBaseContext installs MultiDex. On API 21–23 only, it also stops the
 * finalizer watchdog through reflection. onCreate publishes this object in the companion,
 * initializes MMKV and restores the stored account. It also sets the media buffering and the
 * RxJava error handler. initModules runs there only if AppKvStore records that the launch privacy
 * alert was shown; otherwise it has to be called later. logout resets the same fields that
 * loadAccountState fills.
 */
package com.belvatia.activity

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.multidex.MultiDex
import com.bun.miitmdid.core.JLibrary
import com.coder.zzq.smartshow.core.SmartShow
import com.google.android.exoplayer2.DefaultLoadControl
import com.belvatia.activity.analytics.AnalyticsHelper
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.db.DaoManager
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.data.store.V6Store
import com.belvatia.activity.image.qiyu.QiyuImageLoader
import com.belvatia.activity.notification.NotificationChannelInitializer
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.utils.AppInfoUtils
import com.belvatia.activity.utils.KeyProvider
import com.belvatia.activity.utils.Logger
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.widget.voicewave.util.AnalyticsInitializer
import com.belvatia.activity.widget.voicewave.util.ChivoxUtils
import com.belvatia.exomedia.ExoMedia
import com.belvatia.xxb.composition.R
import com.kniost.library.jlatexmath.core.AjLatexMath
import com.meituan.android.walle.WalleChannelReader
import com.qiyukf.unicorn.api.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus

class AppLike : Application() {
    /**
     * The suffix strings here are appended to KeyProvider values to form the keys passed to Umeng
     * and Unicorn in initUmeng and initUnicorn.
     */
    private val weixinSecretSuffix = "WEIXIN_SECRET_SUFFIX"
    var weixinIdSuffix = "WEIXIN_APP_ID_SUFFIX"
        private set
    private val umengKeySuffix = "UMENG_KEY_SUFFIX"
    var sdkIndex = "2"
        private set
    val unicornKeySuffix = "UNICORN_KEY_SUFFIX"

    /**
     * Stops the FinalizerWatchdogDaemon singleton and sets MAX_FINALIZE_NANOS to Long.MAX_VALUE,
     * so a slow finalize() no longer counts as a timeout. Each step has its own try, so a failure
     * in the first still lets the second run.
     */
    private fun disableFinalizerTimeout() {
        try {
            val finalizerWatchDaemon = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            // stop() is looked up on the superclass because the watchdog inherits it; INSTANCE is
            // static, which is why it is read with get(null).
            val method = finalizerWatchDaemon.superclass?.getDeclaredMethod("stop")
            method?.setAccessible(true)
            val firstField = finalizerWatchDaemon.getDeclaredField("INSTANCE")
            firstField.setAccessible(true)
            method?.invoke(firstField.get(null))
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        try {
            val maxField = Class.forName("java.lang.Daemons").getDeclaredField("MAX_FINALIZE_NANOS")
            maxField.setAccessible(true)
            maxField.set(null, java.lang.Long.MAX_VALUE)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private fun initBugly() {
        val userStrategy = CrashReport.UserStrategy(this)
        userStrategy.setAppChannel(channel ?: "UnKnown")
        Bugly.init(this, "BUGLY_APP_ID", false, userStrategy)
        // A user id is passed to Bugly only when one was restored; onCreate runs loadAccountState
        // before initModules, so a stored account is attached at start-up.
        val currentUserId = userId
        if (currentUserId != null) {
            Bugly.setUserId(this, currentUserId)
        }
    }

    private var _channel: String? = null
    val channel: String?
        get() {
            // A null Walle result becomes "xxb_composition" and is cached. An empty string is
            // stored but read again on the next access, because the check is isNullOrEmpty.
            if (_channel.isNullOrEmpty()) {
                _channel = WalleChannelReader.getChannel(this) ?: "xxb_composition"
            }
            return _channel
        }

    private var _androidId: String? = null
    val androidId: String?
        @SuppressLint("HardwareIds")
        get() {
            // ANDROID_ID is read once and cached; an empty or null result is read again on the
            // next access.
            if (_androidId.isNullOrEmpty()) {
                _androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            }
            return _androidId
        }

    private var _deviceId: String? = null
    val deviceId: String?
        @SuppressLint("MissingPermission", "NewApi")
        get() {
            // Only a null value triggers a new read here, so an empty id from TelephonyManager is
            // kept.
            if (_deviceId == null) {
                val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                _deviceId = telephonyManager.deviceId
            }
            return _deviceId
        }

    private var _signature: String? = null
    val signature: String?
        get() {
            if (_signature.isNullOrEmpty()) {
                _signature = AppInfoUtils.getDeviceUuid(this)
            }
            return _signature
        }

    /**
     * Both values stay -1 until updateServerTime gets a positive time. They are set together, so
     * the elapsed time since syncElapsedTime tells how long ago serverTime was received.
     */
    var serverTime: Long = -1
    var syncElapsedTime: Long = -1

    val appLabel: CharSequence
        get() = packageManager.getApplicationLabel(applicationInfo)

    val appIcon: Drawable
        get() = packageManager.getApplicationIcon(applicationInfo)


    var sessionHint: String? = null
        set(value) {

        }

    var deviceHint: String? = null
        set(value) {

        }

    var trackingHint: Boolean = false
        set(value) {

        }

    var regionHint: String? = null
        set(value) {

        }

    var debugHint: Boolean = false
        set(value) {

        }

    var channelHint: String? = null
        set(value) {

        }

    val deviceModel: String
        get() = Build.MANUFACTURER + " " + Build.MODEL

    val appPackageName: String
        get() = applicationInfo.packageName

    /**
     * The version is a fixed string and is not read from the package manager.
     */
    val versionName: String
        get() = "6.3.31"

    var grade: Int = 1
        get() {
            return field
        }
        set(grade) {
            field = grade
        }

    var tempGrade: Int = 1
        get() {
            return field
        }
        set(tempGrade) {
            // The value is persisted to AppKvStore before the field changes; grade has no such
            // persistence.
            AppKvStore.setTempGrade(tempGrade)
            field = tempGrade
        }

    var isVisitor: Boolean = true

    /**
     * isVisitor is true exactly while no account is logged in (set at start-up from the stored
     * account, false on login, true on logout).
     */
    val isLogin: Boolean
        get() = !isVisitor

    var isPrivacyAccepted: Boolean = true

    var isReady: Boolean = false

    var hasAgreed: Boolean = false

    var isInitDone: Boolean = false

    var userId: String? = null

    var isVip: Boolean = false

    var vipDays: Int = 0

    var userName: String? = null

    var avatar: String? = null

    var gender: String? = null

    var loginToken: String? = null

    var phone: String? = null

    var isAdmin: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // Both companion references point at this object and are set before any init step, so
        // later code (StoragePaths, for example) can reach the app through them.
        singleton = this
        instance = this

        initMmkv()
        loadAccountState()
        NotificationChannelInitializer(this).create()
        OperatorSoundUtils.instance.loadSounds()
        AppActivityManager.instance.initialize(this)

        // Durations are in ms for ExoPlayer's DefaultLoadControl: min buffer 15 s, max buffer 5
        // min, 2.5 s buffered before playback starts, and 5 s after a rebuffer.
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(15000, 300000, 2500, 5000).createDefaultLoadControl()
        ExoMedia.setLoadControl(loadControl)
        // RxJava errors that cannot be delivered go to RxErrorHandler, which logs them instead of
        // passing them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(RxErrorHandler.instance)

        SmartShow.init(this)

        // Until the privacy alert has been shown, none of the SDKs in initModules start;
        // initModules is public so it can run once the user has been alerted.
        if (!AppKvStore.isLaunchPrivacyAlerted()) {
            return
        }

        initModules()
    }

    private fun loadAccountState() {
        // DaoManager needs the context before AccountUtils reads the stored account.
        DaoManager.instance.setContext(this)
        var account = AccountUtils.get().getAccount()
        if (account != null) {
            isAdmin = account.isAdmin
            userId = account.userId
            account.isNewUser
            isVip = account.isVip
            vipDays = account.vipDays
            // A stored gradeInt of -1 becomes grade 1, while 3 stays 3. userName falls back to
            // thirdName, then to "Unknown".
            grade = if (account.gradeInt == -1) 1 else account.gradeInt
            loginToken = account.loginToken
            avatar = account.avatar
            gender = account.gender
            userName = account.userName ?: account.thirdName ?: "Unknown"
            phone = account.phone
            account.chineseVersion
            account.mathVersion
            account.englishVersion
        }
        // The app runs as a visitor only when no stored account exists.
        isVisitor = account == null
        // This goes through the tempGrade setter, which writes the value back to AppKvStore.
        tempGrade = AppKvStore.getTempGrade()
    }

    fun initUnicorn() {

        //七鱼
           if (Unicorn.isInit()) {
            return
        }
        val options = YSFOptions()
        options.statusBarNotificationConfig = StatusBarNotificationConfig()
        options.statusBarNotificationConfig.notificationSmallIconId = R.mipmap.ic_push_small
        options.statusBarNotificationConfig.notificationEntrance = MainActivity::class.java
        options.uiCustomization = UICustomization()
        options.uiCustomization.titleCenter = true
        if (!TextUtils.isEmpty(singleton.avatar)) {
            options.uiCustomization.rightAvatar = singleton.avatar
        }
        options.uiCustomization.hideKeyboardOnEnterConsult = true
        Unicorn.init(this, KeyProvider.keyG + unicornKeySuffix, options, QiyuImageLoader(this))
    }

    private fun initMmkv() {
        MMKV.initialize(this)
    }

    private fun initUmeng() {
        UMConfigure.setLogEnabled(false)
        // Umeng gets the channel from the Walle-backed getter and a key built from a KeyProvider
        // value plus its suffix.
        UMConfigure.init(this, KeyProvider.keyI+umengKeySuffix, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setCatchUncaughtExceptions(true)

        val packageName = appPackageName
        PlatformConfig.setWeixin(KeyProvider.keyL +weixinIdSuffix, KeyProvider.keyK +weixinSecretSuffix)
        PlatformConfig.setQQZone("", KeyProvider.keyJ)
        // Weixin and QQ share the authority "<package>.fileProvider"; for the package
        // com.example.app that gives com.example.app.fileProvider.
        PlatformConfig.setWXFileProvider("$packageName.fileProvider")
        PlatformConfig.setQQFileProvider("$packageName.fileProvider")
    }

    private fun initX5() {
        // X5 setup starts with TbsInitCallback, and the TBS settings map is applied right after.
        QbSdk.initX5Environment(this, TbsInitCallback())
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map.put("use_speedy_classloader", true)
        map.put("use_dexloader_service", true)
        QbSdk.initTbsSettings(map)
    }

    private fun initThirdParty() {
        AnalyticsInitializer.init(this, "SPEECH_APP_ID")
    }

    fun initModules() {
        // JLibrary.InitEntry runs first. Bugly and Umeng then read channel and userId, which
        // loadAccountState has already filled during onCreate.
        JLibrary.InitEntry(this)

        initX5()

        // Bugly
        initBugly()

        initUmeng()

        initUnicorn()

        initThirdParty()

        AnalyticsHelper.init(this)

        ChivoxUtils.initChivox()

        AjLatexMath.init(this)

        SensorsTracker.initSdk(this)
    }


    /**
     * Returns every field that loadAccountState fills to the visitor defaults. tempGrade 1 is
     * written back through its setter. Stored accounts and home defaults are then cleared, and
     * LoginNotifyBean(2) is posted on EventBus for subscribers.
     */
    fun logout() {
        userId = null
        grade = 1
        avatar = null
        gender = null
        isVip = false
        vipDays = 0
        userName = null
        loginToken = null
        phone = null
        isVisitor = true
        tempGrade = 1
        isAdmin = false
        SensorsTracker.clearVipProperties()
        AccountUtils.get().clearAccounts()
        AppKvStore.resetHomeDefaults()
        V6Store.instance.setNeedToChooseInfo(false)
        EventBus.getDefault().post(LoginNotifyBean(2))
    }

    fun updateServerTime(serverTime: Long?) {
        // Null, zero and negative times are ignored, so the last good sync stays;
        // updateServerTime(0), for example, leaves both fields unchanged.
        if (serverTime != null && serverTime > 0) {
            this.serverTime = serverTime
            syncElapsedTime = SystemClock.elapsedRealtime()
        }
    }

    protected override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes loaded there can come from
        // secondary dex files.
        MultiDex.install(base)
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23) {
            disableFinalizerTimeout()
        }
    }

    companion object {
        /**
         * Both references are assigned the same object in onCreate; reading either one earlier
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AppLike
        lateinit var singleton: AppLike
    }

    /**
     * Passed to QbSdk.initX5Environment in initX5.
     */
    class TbsInitCallback : QbSdk.PreInitCallback {

        override fun onCoreInitFinished() {

        }

        override fun onViewInitFinished(isX5: Boolean) {
            "onViewInitFinished is ${isX5}"
        }
    }

    /**
     * Logs the Throwable's message, or fixed text when the message is null. The single shared
     * instance is installed in onCreate.
     */
    class RxErrorHandler<T> : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.logError(t.message ?: "some error happens in RxJava")
        }

        companion object {
            val instance = RxErrorHandler<Any>()
        }

    }
}
