package com.belvatia.exomedia

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl

/**
 * Settings shared by the players of this module. The app sets its LoadControl once at start-up
 * (AppLike.onCreate); players built before that, or without it, use ExoPlayer's default.
 */
object ExoMedia {

    private var appLoadControl: LoadControl? = null

    fun setLoadControl(loadControl: LoadControl) {
        appLoadControl = loadControl
    }

    /**
     * The LoadControl a player is built with.
     */
    fun getLoadControl(): LoadControl = appLoadControl ?: DefaultLoadControl()
}
