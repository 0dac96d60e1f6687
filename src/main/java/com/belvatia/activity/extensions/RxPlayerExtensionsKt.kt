/*
 * Plays a raw audio resource and registers the player so the dialog can release it.
 */
package com.belvatia.activity.extensions

import com.belvatia.activity.widget.dialog.XXBBaseDialog

fun XXBBaseDialog.playByRxPlayer(index: Int) {
    val player = RxAudioPlayer(index)
    setReleasable(player)
    player.play()
}
