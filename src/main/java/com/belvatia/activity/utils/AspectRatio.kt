package com.belvatia.activity.utils

/**
 * A width:height ratio as written in a layout attribute, e.g. "16:9".
 */
class AspectRatio(val width: Int, val height: Int) {

    companion object {
        fun parse(value: String): AspectRatio {
            val parts = value.split(":")
            return AspectRatio(parts[0].trim().toInt(), parts[1].trim().toInt())
        }
    }
}
