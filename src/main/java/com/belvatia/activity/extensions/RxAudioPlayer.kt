/*
 * Plays a raw audio resource through the shared RxExoAudio singleton on the main thread, as a
 * Releasable that a dialog can stop. play() subscribes with three observer objects that ignore
 * progress, errors and completion. release() stops the player, drops the subscription and resets
 * the player, in that order.
 */
package com.belvatia.activity.extensions

import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.widget.dialog.XXBBaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class RxAudioPlayer(private val index: Int) : XXBBaseDialog.Releasable {

    /**
     * Holds the subscription from the latest play() call. A new play() replaces it.
     */
    private var disposable: Disposable? = null
    /**
     * One player is shared by every instance, so release() on any instance stops whatever is
     * playing.
     */
    private val player: RxExoAudio = RxExoAudio.singleton

    fun play() {
        // The index is read as a raw resource id.
        disposable = player.play(AudioConfig.fromRawRes(index)).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressConsumer, ErrorConsumer, CompleteAction)
    }

    override fun release() {
        player.stop()
        disposable?.dispose()
        player.reset()
    }

    object ProgressConsumer : Consumer<Float> {
        override fun accept(value: Float?) {
        }
    }

    object ErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
        }
    }

    object CompleteAction : Action {
        override fun run() {
        }
    }
}
