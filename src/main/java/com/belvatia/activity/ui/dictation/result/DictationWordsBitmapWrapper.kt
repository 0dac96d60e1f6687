package com.belvatia.activity.ui.dictation.result

import android.graphics.Bitmap

/**
 * 听写的汉字缩影图
 */
data class DictationWordsBitmapWrapper(val bitmaps: List<List<Bitmap>>)
