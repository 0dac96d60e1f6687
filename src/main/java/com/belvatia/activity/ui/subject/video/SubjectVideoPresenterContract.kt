/*
 * Lists the actions the video activity asks of its presenter; start comes from Startable.
 */
package com.belvatia.activity.ui.subject.video

import com.belvatia.activity.ui.base.Startable

interface SubjectVideoPresenterContract : Startable {

    fun submitScore()

    fun loadVideo()

    fun onClickBack()
}
