/*
 * Declares what the dictation presenter asks of its screen: showing a single character or a
 * multi-character word, stroke order, an answer result, and the dialog shown during feedback
 * upload.
 */
package com.belvatia.activity.ui.dictation.stage.wrapper

import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.DictationSvgData
import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.widget.dialog.DictationUploadRecordDialog

interface DictationWrapperView : BaseView {

    /**
     * 听写汉字
     */
    fun showCharacter(word: DictationListBean.Word, isLastDictation: Boolean)

    /**
     * 显示笔顺
     * @param stroke 拼音
     * @param bean  笔顺
     */
    fun showStroke(stroke: String, bean: DictationSvgData)

    /**
     * Used for entries longer than one character; the flag marks the final entry.
     */
    fun showWord(word: DictationListBean.Word, isLastDictation: Boolean)

    /**
     * Called before the answer is counted and its drawings are stored.
     */
    fun showResult(success: Boolean)

    /**
     * 生成上传的DialogFragment
     */
    fun createUploadDialog(): DictationUploadRecordDialog?

}
