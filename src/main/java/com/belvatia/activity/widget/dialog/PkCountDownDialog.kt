/*
 * Shows a non-cancelable countdown dialog that ticks once per second over 3100 ms. Each tick shows
 * the whole seconds left and plays either a tick sound or an end sound from a SoundPool loaded in
 * the constructor. When the timer finishes the dialog dismisses itself, and detaching from the
 * window drops the pool and cancels the timer. show inflates the layout before starting the timer,
 * so timeView exists by the first tick.
 */
package com.belvatia.activity.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.utils.IntervalTimer
import com.belvatia.xxb.composition.R

/**
 * PK倒计时弹窗
 */
class PkCountDownDialog(context: Context) : AlertDialog(context, R.style.PkCountDownDialog) {

    private var soundPool: SoundPool? = null
    private var tickSoundId: Int = 0
    private var finishSoundId: Int = 0

    private var timeView: TextView? = null

    /**
     * Integer division truncates the remaining time: 2100 ms shows "2", and anything under 1000 ms
     * shows "0" and plays the end sound instead of the tick.
     */
    private val timer = object : IntervalTimer(3100, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val time = (millisUntilFinished / 1000).toInt()
            if (time == 0) {
                playSound(R.raw.port_operator_count_down_end)
            } else {
                playSound(R.raw.port_operator_count_down)
            }
            timeView?.text = time.toString()
        }

        override fun onFinish() {
            dismiss()
        }
    }

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initSound()
    }

    private fun initSound() {
        // The Builder API with AudioAttributes exists only from Lollipop on; older devices use the
        // deprecated constructor with the music stream.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(
                            AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build()
                    )
                    .build()
        } else {
            SoundPool(10, AudioManager.STREAM_MUSIC, 100)
        }
        // SoundPool.load returns sample IDs before decoding finishes, and a play call on a sample
        // that has not finished loading produces no sound.
        tickSoundId = soundPool!!.load(context, R.raw.port_operator_count_down, 1)
        finishSoundId = soundPool!!.load(context, R.raw.port_operator_count_down_end, 1)
    }

    /**
     * Resource IDs are mapped to the preloaded sample IDs, and any other resource is ignored. The
     * global voice switch is checked first, so muting skips all playback.
     */
    private fun playSound(resId: Int) {
        if (!AppKvStore.isVoiceOn()) {
            return
        }
        soundPool?.let {
            if (resId == R.raw.port_operator_count_down) {
                // The arguments are full left and right volume, priority 1, loop 0 (play once) and
                // normal rate.
                it.play(tickSoundId, 1f, 1f, 1, 0, 1f)
            } else if (resId == R.raw.port_operator_count_down_end) {
                it.play(finishSoundId, 1f, 1f, 1, 0, 1f)
            } else {
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /**
     * Nulling the pool makes later playSound calls do nothing, and cancelling the timer stops
     * further ticks and the onFinish dismiss.
     */
    fun release() {
        soundPool = null
        timer.cancel()
    }

    @SuppressLint("InflateParams")
    override fun show() {
        super.show()
        // The layout is inflated with a null parent, hence the suppressed lint warning. It is set
        // on the window after super.show, replacing the content that AlertDialog installs when it
        // is first shown.
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_pk_count_down, null) as ConstraintLayout
        timeView = rootView.findViewById(R.id.timeTv)
        window?.setContentView(rootView)
        timer.start()
    }
}
