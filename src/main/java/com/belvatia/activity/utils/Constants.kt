package com.belvatia.activity.utils

/**
 * Values shared by the dictation stages.
 */
object Constants {

    /**
     * Punctuation marks that can stand in a dictation word. The handwriting recognizer returns
     * characters only, so a target found here is accepted whatever was written.
     */
    val symbols = listOf("，", "。", "、", "；", "：", "？", "！", "“", "”", "‘", "’", "（", "）", "《", "》", "…", "—", "·",
            ",", ".", ";", ":", "?", "!", "\"", "'", "(", ")", "-")
}
