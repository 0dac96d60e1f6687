/*
 * Contract for the presenter: start begins loading, startDictation follows a button tap, and stop
 * runs on destroy.
 */
package com.belvatia.activity.ui.dictation.third

import com.belvatia.activity.ui.base.Startable

interface DictationThirdPresenter: Startable {
    fun startDictation()
    fun stop()
}
