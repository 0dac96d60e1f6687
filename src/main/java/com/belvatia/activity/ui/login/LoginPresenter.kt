/*
 * Loads the login screen's launch flags from the LoginActivity intent, and the saved phone and
 * country from AppKvStore, then sends the phone for binding. start() must run first, or
 * submitPhone sends a null codeId and refreshLoginState gets default flags. Both view casts need
 * the view to be a LoginActivity. A successful send passes the stored flags to refreshLoginState.
 * A failed send shows a toast and resets the shared VerifyCodeTimer.
 */
package com.belvatia.activity.ui.login

import android.content.Context
import android.content.Intent
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.utils.VerifyCodeTimer
import com.umeng.analytics.MobclickAgent

class LoginPresenter(private val context: Context?, private val view: LoginView) : LoginPresenterContract {

    /**
     * Stays null unless AppKvStore holds a country id other than -1, and is passed as-is to
     * bindPhoneNumber and refreshLoginState.
     */
    private var codeId: Int? = null
    private var goToMainActivity = false
    private var needShowSkipText = false
    /**
     * Starts as true, but start() replaces it with the intent extra, whose default there is false.
     */
    private var init = true
    private var needClearOtherActivity = true
    private var fromType = -1

    override fun start() {
        // With a null context nothing is read, so init stays true, needClearOtherActivity stays
        // true and fromType stays -1.
        context?.let {
            init = (view as LoginActivity).intent.getBooleanExtra("init", false)
            needShowSkipText = view.intent.getBooleanExtra("needShowSkipText", false)
            goToMainActivity = view.intent.getBooleanExtra("isGoToMainActivity", false)
            view.intent.getBooleanExtra("goChooseEdition", false)
            needClearOtherActivity = view.intent.getBooleanExtra("needClearOtherActivity", true)
            fromType = view.intent.getIntExtra("fromType", -1)
            view.showInitState(init, needShowSkipText)
            val phone = AppKvStore.getDefaultPhone()
            view.showSavedPhone(phone)
            view.showSavedAccount(AppKvStore.getDefaultCountryCode())
            val countryId = AppKvStore.getDefaultCountryId()
            // -1 means no saved country, and in that case codeId keeps its previous value.
            if (countryId != -1) {
                codeId = countryId
            }
        }
    }

    fun submitPhone(phone: String) {
        MobclickAgent.onEvent(context, "L_E_ClickTelNext")
        view.showLoading()
        // Loading is hidden on both outcomes: updateViewState hides it on success, and
        // onSendCodeResult hides it on failure.
        CommonRepository.instance.bindPhoneNumber(
                view as LoginActivity,
                phone,
                codeId,
                false,
                { updateViewState() },
                { error -> onSendCodeResult(error.msg) }
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        
    }

    private fun updateViewState() {
        view.refreshLoginState(init, codeId, goToMainActivity, needClearOtherActivity, fromType)
        view.hideLoading()
    }

    /**
     * Uses the server's message when it has one and a fixed fallback text otherwise; the timer is
     * reset either way.
     */
    private fun onSendCodeResult(msg: String?) {
        view.hideLoading()
        if (msg != null) {
            view.toast(msg)
        } else {
            view.toast("验证码发送失败")
        }
        VerifyCodeTimer.instance.reset()
    }
}
