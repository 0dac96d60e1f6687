/*
 * Helpers for URL query strings, display width, character splitting, float formatting, colour
 * spans and the clipboard. URLs are split on "?", taking the first piece as the base and the last
 * as the query. removeUid rebuilds a URL from getParamsExcluding, getUrlWithoutQuery and
 * appendParams. Parsed parameters go into a HashMap, so a duplicate key keeps its last value, and
 * rebuilt order follows the map.
 */
package com.belvatia.activity.utils

import android.content.ClipboardManager
import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import androidx.annotation.ColorInt

import com.belvatia.activity.ui.base.BaseActivity

object StringUtils {

    fun getUrlWithoutQuery(url: String?): String? {
        if (url == null) return null
        if (!url.contains("?")) return url
        // Trailing empty pieces are dropped, so "a?" gives ["a"] and returns "a".
        val strArr = url.split("?").dropLastWhile { it.isEmpty() }
        return if (strArr.isEmpty()) null else strArr[0]
    }

    /**
     * CJK and full-width characters count as two half units; the result is rounded up to whole units.
     */
    fun getDisplayWidth(paramString: String): Int {
        val i = paramString.length
        var k = 0
        for (j in 0 until i) {
            val localString = paramString.substring(j, j + 1)
            // Each UTF-16 unit is tested against the CJK ideograph range or the full-width forms
            // range.
            if (localString.matches("[\\u4e00-\\u9fa5]|[\ufe30-\uffa0]".toRegex()))
                k += 2
            else
                k++
        }
        // Half units round up, so "ab中" counts 4 and gives 2, and "abc" counts 3 and also gives 2.
        k = if (k % 2 > 0) k / 2 + 1 else k / 2
        return k
    }

    fun getQueryParam(url: String, name: String): String? {
        if (url.isBlank()) {
            return null
        }
        val params = getQueryParams(url)
        return params?.get(name)
    }

    fun getQueryParams(url: String?): Map<String, String>? {
        // Returns null, not an empty map, when there is no "?" or no "=".
        if (url == null || !url.contains("?") || !url.contains("=")) return null
        val map = HashMap<String, String>()
        val strArr = url.split("?").dropLastWhile { it.isEmpty() }
        if (strArr.isEmpty()) return null
        // The last "?" piece is the query, so "a?b?c=1" yields "c=1".
        val query = strArr[strArr.size - 1]
        val querys = query.split("&").dropLastWhile { it.isEmpty() }
        for (q in querys) {
            val s = q.split("=").dropLastWhile { it.isEmpty() }
            // "k=" splits to ["k"] and "a=b=c" to three parts, so both are skipped.
            if (s.size == 2) {
                map[s[0]] = s[1]
            }
        }
        return map
    }

    /**
     * Query parameters of [url], leaving out the given keys.
     */
    private fun getParamsExcluding(url: String?, vararg param: String): Map<String, String>? {
        if (url == null || !url.contains("?") || !url.contains("=")) return null
        val map = HashMap<String, String>()
        val strArr = url.split("?").dropLastWhile { it.isEmpty() }
        if (strArr.isEmpty()) return null
        val query = strArr[strArr.size - 1]
        val querys = query.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (q in querys) {
            val s = q.split("=").dropLastWhile { it.isEmpty() }
            // Pairs are kept under the same size rule only when their key is not excluded.
            if (s.size == 2 && !param.contains(s[0])) {
                map[s[0]] = s[1]
            }
        }
        return map
    }

    fun splitChars(word: String): MutableList<String>? {
        // Empty input returns null; otherwise each UTF-16 char becomes its own string.
        return if (TextUtils.isEmpty(word)) {
            null
        } else {
            val list = ArrayList<String>()
            word.toCharArray().forEach { list += it.toString() }
            list
        }
    }

    fun formatFloat(f: Float): String {
        val str = f.toString()
        // Only strings starting with "0" are trimmed, so "0.50" gives "0.5" and "0.0" gives "0",
        // while "1.0" is returned unchanged.
        return if (str.startsWith("0")) {
            try {
                return str.replace("\\.?0*$".toRegex(), "")
            } catch (e: Exception) {
                e.printStackTrace()
                str
            }
        } else {
            str
        }
    }

    fun appendParams(url: String?, params: Map<String, String?>): String? {
        if (url.isNullOrEmpty()) return null
        val builder = StringBuilder(url.trim())
        // A trailing "?" lets pairs follow directly; an existing query gets "&" first.
        if (url.contains("?")) {
            if (!TextUtils.equals("?", url.last().toString())) {
                builder.append("&")
            }
        } else {
            builder.append("?")
        }
        val iterator = params.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // A null value is written as the text "null".
            builder.append("${entry.key}=${entry.value}")
            if (iterator.hasNext()) {
                builder.append("&")
            }
        }
        return builder.toString()
    }

    fun removeUid(url: String?): String? {
        return when {
            url.isNullOrEmpty() -> null
            !url.contains("?") -> url
            else -> {
                val params = getParamsExcluding(url, "uid")
                // "p?uid=1" returns "p", while "p?uid=1&a=2" becomes "p?a=2".
                return if (params.isNullOrEmpty()) {
                    getUrlWithoutQuery(url)
                } else {
                    appendParams(getUrlWithoutQuery(url), params)
                }
            }
        }
    }

    fun applyColorSpan(spannable: Spannable, @ColorInt color: Int, start: Int, end: Int): Spannable {
        val colorSpan = ForegroundColorSpan(color)
        // Exclusive flags leave text inserted at either edge uncoloured, and the same spannable is
        // returned.
        spannable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun copyToClipboard(activity: BaseActivity, text: String) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setText(text)
    }
}
