/*
 * Builds absolute paths under the external files directory from FileStorageHelper, once on first
 * access, so AppLike.instance must already be set by then.
 */
package com.belvatia.activity

import com.belvatia.activity.utils.FileStorageHelper

object StoragePaths {
    val externalRoot: String = FileStorageHelper.getFilesDirectory(AppLike.instance, true).absolutePath
    val videoDotDir = "$externalRoot/new_video_dot/"
    val askAnswerPath = "$externalRoot/ask_and_answer/"
    val splashPath = "$externalRoot/splash.jpg"
    val dailyPath = "$externalRoot/daily.jpg"
    val invitationPath = "$externalRoot/invitation.jpg"
}
