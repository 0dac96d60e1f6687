/*
 * Holds a video's high and low quality addresses and a playback position.
 */
package com.belvatia.activity.ui.video.c

data class VideoUrl(val high: String, val low: String, val currentPosition: Long)
