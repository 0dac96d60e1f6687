package com.belvatia.activity.utils

import android.text.Html

object TextFormatUtils {

    /**
     * The text a rich (HTML) string shows, without its tags; null stays null.
     */
    fun format(content: String?): String? {
        content ?: return null
        return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString().trim()
    }
}
