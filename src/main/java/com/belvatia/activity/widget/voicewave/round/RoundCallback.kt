/*
 * Receives one scored attempt's round, star count, highlight flag and level.
 */
package com.belvatia.activity.widget.voicewave.round

interface RoundCallback {

    fun onRound(round: Int, star: Int, highlight: Boolean, level: Int)
}
