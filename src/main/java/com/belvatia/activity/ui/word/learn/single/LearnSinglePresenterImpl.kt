/*
 * Holds one word card's state and decides when its audio plays and when newly earned stars are
 * shown. start reads the word, index and total from the fragment's arguments and registers for
 * EventBus, so it must precede showCurrentWord and be paired with stop. Star notifications for
 * this word update the stored star, record the gain for onResume to animate, and set flags that
 * skip later playback.
 */
package com.belvatia.activity.ui.word.learn.single

import android.content.Context
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.notify.WordStarNotifyBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LearnSinglePresenterImpl(private val context: Context?, private val view: LearnSingleView): LearnSinglePresenter {

    /**
     * starDelta and starIncreased are set together by onWordStarNotify and cleared together by
     * onResume.
     */
    private var starDelta = 0
    private var starIncreased = false
    private var index = 1
    private var total = 1
    private var word: CourseWordBean.Word? = null
    private var audioEnabled = true

    override fun showCurrentWord() {
        word?.let {
            view.showWord(it, index, total)
        }
    }

    override fun playCurrentWord() {
        // A star update for this word suppresses the next playback once
        if(starIncreased) {
            starIncreased = false
            return
        }
        if (!audioEnabled) {
            audioEnabled = true
            return
        }
        word?.let {
            // Without a context there is no network check or toast, so nothing plays.
            if(context == null) return
            val config = AudioConfig.fromString(it.phoneticUSAudio)
            if(NetworkUtils.isNetworkAvailable(context)) {
                view.playAudio(config)
            } else {
                context.showToast("暂无该单词音频，请连接网络重试")
                view.stopPlayAnimation()
            }
        }
    }

    override fun onAudioStopped() {
        view.stopPlayAnimation()
    }

    override fun onPlayClicked() {
        // Taps while audio is already playing are ignored instead of restarting it.
        if(view.isPlaying()) return
        playCurrentWord()
    }

    override fun onResume() {
        if(starIncreased) {
            view.showStars(starDelta)
            starIncreased = false
            starDelta = 0
        }
    }

    /**
     * Priority 200 delivers the event here before lower-priority subscribers of the same thread
     * mode, on the main thread.
     */
    @Subscribe(priority = 200, threadMode = ThreadMode.MAIN)
    fun onWordStarNotify(starNotifyBean: WordStarNotifyBean) {
        (word ?: return).let {
            if(it.qid.toLong() == starNotifyBean.wordId) {
                if(it.star < starNotifyBean.star) {
                    starIncreased = true
                    // From no stars (-1) the gain is the new count; otherwise the difference, e.g.
                    // stored 1 and notified 3 gives 2.
                    starDelta = if(it.star == -1) {
                        starNotifyBean.star
                    } else {
                        starNotifyBean.star - it.star
                    }
                }
                it.star = starNotifyBean.star
                // Set on any notification for this word, even without a gain, so one later
                // playCurrentWord returns without playing.
                audioEnabled = false
            }
        }
    }

    override fun start() {
        (view as? LearnSingleFragment)?.arguments?.let {
            it.getLong("id")
            word = it.getParcelable("word")
            index = it.getInt("index", 1)
            total = it.getInt("total", 1)
        }
        EventBus.getDefault().register(this)
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }
}
