package com.belvatia.activity.ui.dictation.stage.wrapper

import android.graphics.Bitmap

/**
 * Fragment生命周期
 */
interface DictationWrapperLifecycle{

    /**
     * 恢复
     */
    fun onResume2()

    /**
     * 暂停
     */
    fun onPause2()

    fun pausePlayback()

    /**
     * 作答结果
     * @param success 是否成功
     * @param drawings 绘画
     */
    fun recordResult(success: Boolean, drawings: List<Bitmap>)

    /**
     * 下一个
     */
    fun nextWord()

}
