/*
 * Presenter contract driven by the fragment: lifecycle, view readiness, back clicks, page URL
 * changes and image-pick outcomes.
 */
package com.belvatia.activity.ui.main.web

import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.base.Startable

interface WebVipView : Startable {

    fun onClickBack()

    fun onImageResult(result: TResult)

    fun onPickAborted()

    fun onViewReady()

    fun resume()

    fun stop()

    fun onPageUrlChanged(url: String?)
}
