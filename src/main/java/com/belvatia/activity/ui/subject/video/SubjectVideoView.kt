/*
 * Lists the callbacks the presenter drives on the video screen: the player fragment, load errors
 * and exit dialogs.
 */
package com.belvatia.activity.ui.subject.video

import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.ui.base.Playable

interface SubjectVideoView : BaseView{

    fun showLoadError()

    fun showFragment(fragment: Playable)

    fun showQuitDialog(withReward: Boolean)

    fun showDownloadDialog()

}
