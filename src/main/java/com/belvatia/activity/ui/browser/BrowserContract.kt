/*
 * Declares the presenter calls BrowserActivity makes on top of Startable: lifecycle forwarding,
 * back and toolbar clicks, photo pick results, sharing and page loading.
 */
package com.belvatia.activity.ui.browser

import android.content.Intent
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.base.Startable

interface BrowserContract : Startable {

    fun share2(title: String)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onClickBack()

    fun onPickCancelled()

    fun pause()

    fun onCreated()

    fun resume()

    fun stop()

    fun onLeftTvClick()

    fun handlePickResult(result: TResult?)

    fun loadPage(url: String?)
}
