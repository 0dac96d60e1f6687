package com.belvatia.activity.ui.dictation.result

/**
 * 听写结果界面准备完毕
 */
data class DictationResultReadyNotify(val ready: Boolean)
