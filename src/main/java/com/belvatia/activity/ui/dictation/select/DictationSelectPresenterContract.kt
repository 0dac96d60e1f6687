/*
 * Declares the actions the select screen can ask of its presenter, plus start from Startable.
 */
package com.belvatia.activity.ui.dictation.select

import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.Startable

interface DictationSelectPresenterContract: Startable  {
    fun selectAll()
    fun clearSelection()
    fun startStage()
    fun selectWord(word: DictationListBean.Word?, type: Int)
    fun loadData()
    fun stop()
    fun deselectWord(word: DictationListBean.Word?, type: Int)
}
