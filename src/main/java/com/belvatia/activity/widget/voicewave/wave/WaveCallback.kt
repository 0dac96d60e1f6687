/*
 * Callbacks for a wave's start, updates and end, each reporting current and maximum values.
 */
package com.belvatia.activity.widget.voicewave.wave

interface WaveCallback {

    fun onWaveStart(event: WaveEvent)

    fun onWaveUpdate(event: WaveEvent, currentValue: Int, maxValue: Int)

    fun onWaveEnd(event: WaveEvent, currentValue: Int, maxValue: Int)
}
