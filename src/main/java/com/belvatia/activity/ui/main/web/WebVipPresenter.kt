package com.belvatia.activity.ui.main.web

import android.content.Context
import androidx.fragment.app.Fragment
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.notify.PaySuccessNotify
import com.belvatia.activity.photopicker.model.TResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter of the VIP centre tab: loads the page the fragment was created with, steps back
 * through it, and loads it again when the user logs in or out or pays, once the tab shows again.
 */
class WebVipPresenter(private val context: Context?, private val view: WebPageView) : WebVipView {

    private var pageUrl: String? = null

    private var currentUrl: String? = null

    private var needReload = false

    override fun start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    override fun onViewReady() {
        pageUrl = (view as? Fragment)?.arguments?.getString("extra_url")
        pageUrl?.let { view.load(it) }
    }

    override fun onClickBack() {
        view.goBack()
    }

    override fun resume() {
        if (needReload) {
            needReload = false
            (currentUrl ?: pageUrl)?.let { view.load(it) }
        }
    }

    override fun onPageUrlChanged(url: String?) {
        if (!url.isNullOrEmpty()) currentUrl = url
    }

    override fun onImageResult(result: TResult) {
        view.hideLoading()
    }

    override fun onPickAborted() {
        view.hideLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChanged(notify: LoginNotifyBean) {
        needReload = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(notify: PaySuccessNotify) {
        needReload = true
    }
}
