package com.belvatia.activity.ui.dictation.stage

import android.content.Intent
import android.graphics.Bitmap
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.Startable

interface StagePresenter : Startable {

    fun submitResults(contentId: Int, wordList: ArrayList<DictationListBean.Word>, totalWords: Int, bitmaps: List<List<Bitmap>>)

    /**
     * Called when one word has been answered, with its qid and whether it was right.
     */
    fun onSingleComplete(qid: Long, correct: Boolean)

    /**
     * Defaults to false; the activity calls it with no argument right after start.
     */
    fun setResultVisible(visible: Boolean = false)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onPause()

    fun onResume()

    fun stop()

}
