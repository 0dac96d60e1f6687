/*
 * Reports banner clicks through CommonRepository as a coroutine on the activity's Main scope.
 * Nothing is sent when the content id is null or empty or when the activity is null, finishing or
 * destroyed.
 */
package com.belvatia.activity.utils

import android.app.Activity
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.Main
import com.belvatia.activity.ui.base.BaseActivity
import kotlinx.coroutines.launch

object UploadEventUtils {

    private fun isActive(activity: Activity?): Boolean {
        return activity != null
                && !activity.isFinishing
                && !activity.isDestroyed
    }

    fun uploadNewBannerClickEvent(contentID: String?, activity: BaseActivity?) {
        if (contentID.isNullOrEmpty()) {
            return
        }
        if (activity == null || !isActive(activity)) {
            return
        }
        // Launching from the activity scope ties the upload to that activity.
        activity.Main.launch {
            CommonRepository.instance.uploadNewBannerClickEvent(contentID)
        }
    }
}
