/*
 * Shows an in-app customer-service chat by embedding the fragment that Unicorn.newServiceFragment
 * returns and giving the SDK a YSFUserInfo for the current user. The user's details come from the
 * stored Account when AccountUtils has one, and otherwise from the LoginData passed in the
 * launching Intent under "login". Both sources become a JSON array string built from the same
 * per-field helper, with indexed, labelled entries numbered 0 to 9. Analytics pause and resume
 * calls follow the activity lifecycle.
 */
package com.belvatia.activity.ui.service

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.R
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.common.LoginData
import com.belvatia.activity.data.model.entity.Account
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.AppInfoUtils
import com.belvatia.activity.utils.GradeManager
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.analytics.MobclickAgent
import org.json.JSONArray
import org.json.JSONObject

class QiyuMessageActivity : AppCompatActivity() {

    /**
     * Read from the launching Intent; used only when no stored Account is available.
     */
    private var loginData: LoginData? = null

    /**
     * Reloaded from AccountUtils on each updateUserInfo call; when present it takes precedence
     * over loginData.
     */
    private var account: Account? = null

    /**
     * Sets up the back button, embeds the chat fragment, then reads the launch data and pushes
     * user info to the SDK.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "在线客服"

        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        setupServiceFragment()

        readLoginData()
    }

    private fun readLoginData() {
        loginData = intent.getParcelableExtra("login")
        updateUserInfo()
    }

    /**
     * The run block ends in an assignment, so it yields Unit rather than null, and the loginData
     * branch runs only when account is null. If both are null, a YSFUserInfo with nothing set is
     * still passed to Unicorn.setUserInfo.
     */
    private fun updateUserInfo() {
        val ysfUserInfo = YSFUserInfo()
        account = AccountUtils.get().getAccount()
        account?.run {
            ysfUserInfo.userId = userId
            ysfUserInfo.data = buildAccountUserInfo()
        } ?: loginData?.apply {
            ysfUserInfo.userId = uid
            ysfUserInfo.data = buildLoginUserInfo()
        }
        Unicorn.setUserInfo(ysfUserInfo)
    }

    private fun setupServiceFragment() {
        val source = ConsultSource("", "在线客服", "custom information string")
        // The SDK can return null here; that case shows a toast instead of a chat screen.
        val fragment = Unicorn.newServiceFragment("在线客服", source, findViewById<LinearLayout>(R.id.ll_icon_container))
        fragment?.let {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(com.belvatia.xxb.composition.R.id.fl_container, it)
            try {
                // Commits even if the activity state has already been saved. A thrown exception is
                // printed and swallowed, so the activity stays open without the fragment.
                fragmentTransaction.commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } ?: showToast("初始化客服页面失败，请重新打开应用")
    }

    // One entry of the user info data array passed to the customer service SDK
    private fun buildField(key: String, value: Any?, isHidden: Boolean = false, index: Int = -1, label: String? = null, url: String? = null): JSONObject {
        // A null value becomes an empty string so the "value" key is kept. Hidden, index, label
        // and href are added only when set: buildField("grade", null, index = 2, label = "年级")
        // gives {"key":"grade","value":"","index":2,"label":"年级"}.
        return JSONObject().apply {
            put("key", key)
            put("value", value ?: "")
            if (isHidden) put("hidden", true)
            if (index >= 0) put("index", index)
            if (label.isNullOrEmpty().not()) put("label", label)
            if (url.isNullOrEmpty().not()) put("href", url)
        }
    }

    /**
     * Holds the three unindexed entries for name, phone and email that come before the indexed
     * ones.
     */
    private fun buildBasicInfo(name: String, phone: String?, email: String?): JSONArray {
        val list = JSONArray()
        list.put(buildField("real_name", name))
        list.put(buildField("mobile_phone", phone))
        list.put(buildField("email", email))
        return list
    }

    /**
     * Returns an empty string when loginData is null, or when any step throws. In that case the
     * SDK gets no data for the user.
     */
    private fun buildLoginUserInfo(): String {
        loginData ?: return ""
        return try {
            val name = loginData?.name ?: "未知"
            val list: JSONArray = buildBasicInfo(name, loginData?.phone, "")
            list.put(buildField("hjz_id", loginData?.hjzId, index = 0, label = "好家长ID:"))
            // LoginData has no membership field consulted here, so this path always reports an
            // unknown status.
            list.put(buildField("is_vip", "未知", index = 1, label = "会员状态: "))
            val grade = loginData?.gradeCode
            // A null gradeCode falls back to grade 1 before GradeManager turns it into a name.
            val gradeStr = GradeManager.getGradeName(grade?.toInt() ?: 1)
            list.put(buildField("grade", gradeStr ?: "", index = 2, label = "年级"))
            list.put(buildField("chinese", loginData?.chinese, index = 3, label = "语文版本"))
            list.put(buildField("math", loginData?.math, index = 4, label = "数学版本:"))
            list.put(buildField("english", loginData?.english, index = 5, label = "英语版本:"))
            list.put(buildField("login_way", "第三方登录", index = 6, label = "登录方式: "))
            val packageInfo = AppInfoUtils.getPackageInfo(this)
            list.put(buildField("app_version", packageInfo?.versionName ?: "未知", index = 7, label = "App版本"))
            list.put(buildField("brand", Build.BRAND, index = 8, label = "品牌"))
            // Stored as the numeric API level, not a release name.
            list.put(buildField("system_version", Build.VERSION.SDK_INT, index = 9, label = "Android版本"))
            list.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Mirrors buildLoginUserInfo with the same keys and indexes, but fills membership and login
     * method from the Account.
     */
    private fun buildAccountUserInfo(): String {
        account ?: return ""
        return try {
            // Prefers userName, then thirdName, then the literal "Unknown".
            val name = account?.userName ?: account?.thirdName ?: "Unknown"
            val list: JSONArray = buildBasicInfo(name, account?.phone, "")
            list.put(buildField("hjz_id", account?.hjzId, index = 0, label = "好家长ID:"))
            // Full membership is checked before trial membership, so an account flagged as both
            // reports full.
            val vip = when {
                account?.isVip == true -> "会员"
                account?.isExpVip == true -> "体验会员"
                else -> "非会员"
            }
            list.put(buildField("is_vip", vip, index = 1, label = "会员状态: "))
            list.put(buildField("grade", account?.gradeStr, index = 2, label = "年级"))
            list.put(buildField("chinese", account?.chineseVersion, index = 3, label = "语文版本"))
            list.put(buildField("math", account?.mathVersion, index = 4, label = "数学版本:"))
            list.put(buildField("english", account?.englishVersion, index = 5, label = "英语版本:"))
            // For third-party logins this is the platform value. If that is null, buildField turns
            // it into an empty string.
            val loginWay = if (account?.isThirdLogin == true) account?.thirdPlatform else "手机登录"
            list.put(buildField("login_way", loginWay, index = 6, label = "登录方式: "))
            val packageInfo = AppInfoUtils.getPackageInfo(this)
            list.put(buildField("app_version", packageInfo?.versionName ?: "未知", index = 7, label = "App版本"))
            list.put(buildField("brand", Build.BRAND, index = 8, label = "品牌"))
            list.put(buildField("system_version", Build.VERSION.SDK_INT, index = 9, label = "Android版本"))
            list.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "客服页"
        // Sets white status and navigation bars with dark icons and enables keyboard handling
        // before the content view is set.
        ImmersionBar.with(this)
            .navigationBarColor(com.belvatia.xxb.composition.R.color.white)
            .navigationBarDarkIcon(true, 0.2f)
            .statusBarDarkFont(true, 0.2f)
            .statusBarColor(com.belvatia.xxb.composition.R.color.white)
            .fitsSystemWindows(true).keyboardEnable(true).init()
        setContentView(com.belvatia.xxb.composition.R.layout.activity_qiyu_message)
        initView()
        readLoginData()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    companion object {
        /**
         * Does nothing when context is null. The LoginData is parcelled under "login", the key
         * readLoginData reads.
         */
        fun start(context: Context?, data: LoginData?) {
            context?.let {
                val intent = Intent(it, QiyuMessageActivity::class.java)
                intent.putExtra("login", data)
                it.startActivity(intent)
            }
        }
    }
}
