package com.belvatia.activity.extensions

import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.widget.dialog.XXBBaseDialog

import io.reactivex.disposables.Disposable

class RxAudioPlayer(private val index: Int) : XXBBaseDialog.Releasable {

    private var disposable: Disposable? = null
    private val player: RxExoAudio = RxExoAudio.getInstance()

    fun play() {
        // The subscription is kept so release() can dispose it.
        disposable = player.play(AudioConfig.fromRawResId(index)).b(io.reactivex.r.c.a_2.a())
                .a(io.reactivex.r.c.a_2.a())
                .a(ProgressConsumer, ErrorConsumer, CompleteAction)
    }

    /**
     * If play() was never called, disposable is null and only stop and reset run.
     */
    override fun release() {
        player.stop()
        disposable?.dispose()
        player.reset()
    }

    /**
     * Progress and completion are ignored, and errors are accepted without any action.
     */
    object ProgressConsumer : io.reactivex.s.e_2<Float> {
        override fun accept(value: Float?) {
        }
    }

    object ErrorConsumer : io.reactivex.s.e_2<Throwable> {
        override fun accept(error: Throwable?) {
        }
    }

    object CompleteAction : io.reactivex.s.a_2 {
        override fun run() {
        }
    }
}
