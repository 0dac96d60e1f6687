/*
 * Gives an empty body to each ILelinkPlayerListener callback it overrides, so a subclass can
 * override only the player events it cares about while the rest do nothing.
 */
package com.belvatia.activity.lelink

import com.hpplay.sdk.source.api.ILelinkPlayerListener

open class LelinkPlayerListenerAdapter : ILelinkPlayerListener {

    override fun onInfo(what: Int, data: String?) {
    }

    override fun onPositionUpdate(duration: Long, position: Long) {
    }

    override fun onInfo(what: Int, extra: Int) {
    }

    override fun onLoading() {
    }

    override fun onPause() {
    }

    override fun onSeekComplete(position: Int) {
    }

    override fun onVolumeChanged(percent: Float) {
    }

    override fun onStart() {
    }

    override fun onError(what: Int, extra: Int) {
    }
}
