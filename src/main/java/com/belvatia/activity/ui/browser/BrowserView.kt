/*
 * Declares the calls a browser screen's view must support, so other code can drive it without
 * knowing its widgets. They cover progress and titles, tabs, history and cache, page loading,
 * calls into page scripts, image upload, login, sharing and leaving the screen.
 */
package com.belvatia.activity.ui.browser

import android.content.Intent
import android.net.Uri
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.ui.base.BaseView

interface BrowserView : BaseView {
    fun hideProgress()
    fun showProgress()
    fun showTitle(title: String)

    fun clearHistory()
    fun refresh()

    fun showTab(i: Int, url: String)
    fun uploadImage(compressConfig: CompressConfig, reqCode: Uri)
    fun postJsEvent(event: Any, data: String)
    fun goSubClassList(subjectId: String, classId: Int? = null)
    fun updateTab(i: Int, url: String)
    fun handleIntent(intent: Intent)
    fun setProgress2(progress: Int)
    fun clearCache()
    fun goBack()
    fun hideRightTv()
    fun finishActivity()
    fun openInBrowser(url: String)
    fun setTitle2(title: String)
    fun requestLogin()
    fun loadPage(url: String?)
    fun load(url: String)
    fun shareLink(content: String)

    fun evaluateJs(method: String)
    fun reload()
    fun setRightTv(rightTitle: String)
}
