/*
 * Shows a bottom-anchored guide that plays a voice clip and closes itself after 2500 ms through a
 * coroutine. onDestroyView stops and releases the player and cancels the job, so the delayed
 * dismiss never runs after the view is gone.
 */
package com.belvatia.activity.widget.dialog

import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.belvatia.activity.mainScope
import com.belvatia.xxb.composition.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReadAheadGuideDialog : XXBBaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_guide_read_ahead_hint
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    companion object {

    }

    private var mediaPlayer: MediaPlayer? = null

    private var job: Job? = null

    override fun initView(view: View, bundle: Bundle?) {
        mediaPlayer = MediaPlayer.create(context, R.raw.guide_read_ahead_voice)?.apply {
            start()
        }
        // The dismiss runs 2500 ms after the view is built. dismissAllowingStateLoss keeps it from
        // throwing if the host state was saved during the wait.
        job = mainScope(this).launch {
            delay(2500)
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        // Cancelling the job ends the pending delay, so an early close does not trigger a second
        // dismiss.
        job?.cancel()
    }
}
