/*
 * Drives the verification-code login screen and keeps the phone, code id, voice flag, source type
 * and edition flag that later calls reuse. start reads these values from the activity's intent. It
 * then either shows the phone and starts the shared resend timer, or toasts and finishes when no
 * phone was passed. requestCode sends a text or voice code through the common repository. login
 * submits the typed code with the stored id and voice flag, and routes the outcome to the success,
 * result or error handler. start must run before requestCode or login, because both force-unwrap
 * phone.
 */
package com.belvatia.activity.ui.login.verify

import android.content.Context
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.common.LoginData
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.http.repository.LoginRepository
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.VerifyCodeTimer
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject

class LoginCodePresenter(private val context: Context?, private val view: LoginCodeView): LoginCodeContract {

    /**
     * 手机号
     */
    private var phone: String? = null

    /**
     * 验证码id
     */
    private var codeId: Int? = null

    /**
     * 是否点击语音
     */
    private var voice: Boolean = false

    /**
     * 是否去选择版本
     */
    private var chooseEdition:Boolean = false

    /**
     * 跳转来源
     */
    private var fromType = -1

    /**
     * On success the voice flag is stored, so a later login reports which channel delivered the
     * code, and the timer starts. On failure the timer is reset instead.
     */
    override fun requestCode(voice: Boolean) {
        view.showLoading()
        CommonRepository.instance.bindPhoneNumber(view as LoginCodeActivity, phone!!, codeId, voice,
            {
                view.hideLoading()
                view.clear()
                view.toast(if (voice) "请注意接听验证码电话" else "验证码发送成功")
                this.voice = voice
                VerifyCodeTimer.instance.start()
            }, {
            view.toast(it.msg)
                view.hideLoading()
                view.clear()
            VerifyCodeTimer.instance.reset()
        })
    }

    /**
     * 登录
     *
     * @param code 验证码
     */
    fun login(code:String) {
        // A null context makes login do nothing, not even show a toast. When offline, the input is
        // cleared and no request is sent.
        context?.let {
            if (NetworkUtils.isNetworkAvailable(it)) {
                view.showLoading()
                LoginRepository.instance.loginWithCode(view as LoginCodeActivity, codeId, phone!!, code, voice,
                    ({ handleLoginSuccess() }),
                    ({ data, loginType, firstExtra, secondExtra, thirdExtra, fourthExtra ->
                        handleLoginResult(data, loginType, firstExtra, secondExtra, thirdExtra, fourthExtra)
                    }),
                    ({ handleApiError(it) })
                )
            } else {
                view.clear()
                view.toast("网络连接失败")
            }
        }
    }

    override fun start() {
        (view as? LoginCodeActivity)?.let {
            phone = it.intent?.getStringExtra("phone")
            // A missing extra yields the default -1. If the view is not a LoginCodeActivity, none
            // of these fields are filled and codeId stays null.
            codeId = it.intent?.getIntExtra("codeId",-1)
            fromType = it.intent?.getIntExtra("fromType",-1) ?: -1
            chooseEdition = it.intent?.getBooleanExtra("goChooseEdition",false) ?: false
        }
        // The -1 value is turned into null, so the repositories receive no code id. For example,
        // an intent without "codeId" gives -1, which becomes null.
        if (codeId == -1) {
            codeId = null
        }
        if (phone.isNullOrEmpty()) {
            view.toast("数据错误")
            view.finish()
        } else {
            view.showPhone(phone!!)
            VerifyCodeTimer.instance.start()
        }
        MobclickAgent.onEvent(context, "L_E_GetIdentityCodepageshow")
    }

    private fun handleLoginSuccess() {
        view.hideLoading()
        // The login event is only tracked when the caller passed a source type. For example,
        // fromType 3 sends {"type":3}.
        if (fromType != -1) {
            val jsonObject = JSONObject().apply {
                put("type", fromType)
            }
            SensorsTracker.track("a_event_login_success", jsonObject)
        }
        view.navigateNext()
    }

    private fun handleLoginResult(data: LoginData?, loginType: String?, firstExtra: String?, secondExtra: String?,
                                  thirdExtra: String?, fourthExtra: String?) {
        view.hideLoading()
    }

    private fun handleApiError(e: ApiException) {
        view.hideLoading()
        view.clear()
        view.toast(e.msg)
        // After the toast, an error with code 10005 still calls the view's onLoginSuccess.
        if (e.code == 10005) {
            view.onLoginSuccess()
        }
    }

    fun onDestroy() {
    }
}
