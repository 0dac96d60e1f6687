/*
 * Reports whether a press has lasted 2900 ms: the first onPress stores the start time, every later
 * onPress past that invokes callback(true), and onRelease clears it, invoking false.
 */
package com.belvatia.activity.widget.voicewave.timer

class LongPressTimer(private var callback: ((canPress: Boolean)->Unit)?) {

    private var startTime = -1L


    private val thresholdMillis = 2900L



    fun onPress() {
        if (startTime == -1L) {
            startTime = System.currentTimeMillis()
        } else if (System.currentTimeMillis() - startTime >= thresholdMillis) {
            callback?.invoke(true)
        }
    }

    fun onRelease() {
        startTime = -1
        callback?.invoke(false)
    }

}
