/*
 * Callbacks for a dictation flow: one shows a part's words with bitmaps, and others report
 * countdown ticks, the countdown's end and a change of item.
 */
package com.belvatia.activity.ui.base

import android.graphics.Bitmap
import com.belvatia.activity.data.model.tools.DictationListBean

interface DictationCallback {

    fun showDictation(part: Int, words: ArrayList<DictationListBean.Word>, qLogCount: Int, files: List<List<Bitmap>>)

    fun onCountdown(second: Long)

    fun onCountdownFinished(state: Long, isAutoReport: Boolean)

    fun onItemChanged(part: Int, qLogCount: Int)
}
