/*
 * Operations a presenter can request from a web page screen: loading, reloading and navigating
 * back, opening intents or external URLs, JavaScript bridges, image capture, login and customer
 * service. It also has callbacks for title, progress, audio, idle and course, lesson or book ids.
 */
package com.belvatia.activity.ui.main.web

import android.content.Intent
import android.net.Uri
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.ui.base.BaseView

interface WebPageView : BaseView {
    fun load(url: String)

    fun reload()

    fun goBack()

    fun openIntent(intent: Intent)

    fun openUrl(url: String)

    /**
     * In WebVipFragment, o is registered with addJavascriptInterface under the name js.
     */
    fun addJsBridge(o: Any, js: String)

    fun onLessonIdChanged(id: String)

    fun onTitleChanged(title: String?)

    fun onProgressChanged2(progress: Int)

    fun pickImage(config: CompressConfig, uri: Uri)

    fun onCourseIdChanged(id: String)

    fun showCourseSelectSuccess(position: Int, courseId: String)

    fun onCourseSelected(position: Int, courseId: String)

    fun onBookIdChanged(id : String)

    fun showLogin()

    fun markHadAudio()

    fun onIdleEvent()

    fun openCustomerService()
}
