package com.belvatia.activity.widget.voicewave.util

/**
 * Score of one word (or character) of an evaluated text.
 */
data class WordScore(val char: String, val score: Int)
