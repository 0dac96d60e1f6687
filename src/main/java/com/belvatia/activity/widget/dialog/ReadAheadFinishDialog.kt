/*
 * Shows a non-cancelable dialog that plays a completion hint sound once when its view is built and
 * stops and frees the player when the view is destroyed.
 */
package com.belvatia.activity.widget.dialog

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import com.belvatia.xxb.composition.R

class ReadAheadFinishDialog : XXBBaseDialog() {

    companion object {

    }

    private var mediaPlayer: MediaPlayer? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_read_ahead_finish
    }

    override fun initView(view: View, bundle: Bundle?) {
        // Both outside touches and the back key are blocked, so the dialog closes only when code
        // dismisses it.
        setCanceledOnTouch(false)
        setCancelable(false)
        // MediaPlayer.create returns null if the player cannot be prepared; in that case nothing
        // plays and teardown skips the player.
        mediaPlayer = MediaPlayer.create(context, R.raw.hint_read_adead_finish)?.apply {
            start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

}
