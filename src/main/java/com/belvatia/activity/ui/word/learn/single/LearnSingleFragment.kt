/*
 * Shows one word card and acts as the view for its presenter, which it creates, starts and asks to
 * show the word. Taps go to the presenter, and audio runs through the host activity when it is a
 * LearnAudioController. The fragment only drives the picture zoom and trumpet animation from that
 * audio stream. Visibility changes stop audio or let the presenter show pending stars and
 * auto-play, and destroying the view unregisters the presenter.
 */
package com.belvatia.activity.ui.word.learn.single

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.R as AppR
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.word.learn.LearnAudioController
import com.belvatia.activity.ui.word.learn.LearnWordActivity
import com.belvatia.activity.widget.ArithmeticStars
import com.belvatia.xxb.composition.R

class LearnSingleFragment: BaseFragment(), LearnSingleView {

    companion object {

        /**
         * Packs the arguments that LearnSinglePresenterImpl.start reads back under the same keys,
         * so renaming a key here means renaming it there; index and total fall back to 1 there if
         * absent.
         */
        fun newInstance(word: CourseWordBean.Word, id: Long, index: Int, total: Int): LearnSingleFragment {
            return LearnSingleFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("word", word)
                    putLong("id", id)
                    putInt("index", index)
                    putInt("total", total)
                }
            }
        }

    }

    /**
     * Created only in onViewCreated, so lifecycle callbacks before that do nothing through the
     * safe calls.
     */
    private var presenter: LearnSinglePresenter? = null
    /**
     * Kept so onSupportInvisible can cancel a zoom that is still running.
     */
    private var animation: Animation? = null

    override fun provideLayout(): Int {
        return R.layout.fragment_learn_single
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(AppR.id.iv_pic)?.setOnClickListener { presenter?.onPlayClicked() }
        requireView().findViewById<ImageView>(AppR.id.iv_play).setOnClickListener { presenter?.onPlayClicked() }
        // start must run before showCurrentWord because start reads the word from the arguments;
        // without it showCurrentWord finds no word and shows nothing.
        presenter = LearnSinglePresenterImpl(context, this).also {
            it.start()
            it.showCurrentWord()
        }

    }

    @SuppressLint("SetTextI18n")
    override fun showWord(word: CourseWordBean.Word, index: Int, total: Int) {
        requireView().findViewById<TextView>(AppR.id.tv_translate).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(AppR.id.iv_play).visibility = View.VISIBLE
        // Index and total go into separate views, e.g. index 3 of 10 shows as "3/" and "10".
        requireView().findViewById<TextView>(AppR.id.tv_index).text = "${index}/"
        requireView().findViewById<TextView>(AppR.id.tv_total).text = "$total"
        if(word.phoneticUS.isNullOrEmpty()) {
            requireView().findViewById<TextView>(AppR.id.tv_pronounce).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(AppR.id.tv_pronounce).apply {
                text = "[${word.phoneticUS}]"
                visibility = View.VISIBLE
            }
        }
        requireView().findViewById<TextView>(AppR.id.tv_word).text = word.word
        requireView().findViewById<TextView>(AppR.id.tv_translate).text = word.translate
        if(!TextUtils.isEmpty(word.img)) {
            XXBImageLoader.instance.displayImageNoHolder(context, word.img, requireView().findViewById(AppR.id.iv_pic), ImageLoadScaleType.TYPE_FIT_XY)
            requireView().findViewById<ImageView>(AppR.id.iv_pic)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(AppR.id.iv_pic)?.visibility = View.GONE
        }
        // A negative star count, such as the -1 the presenter treats as no stars yet, hides the
        // stars but keeps their space, since hideStars uses INVISIBLE.
        if (word.star >= 0) {
            requireView().findViewById<ArithmeticStars>(AppR.id.stars).lightStarsAnimated(word.star, false, false)
        } else {
            hideStars()
        }
    }

    override fun showStars(count: Int) {
        if(count >= 0) {
            requireView().findViewById<ArithmeticStars>(AppR.id.stars).run {
                lightStars(count)
                visibility = View.VISIBLE
                // Delay grows 500 ms per star, e.g. count 2 gives 1000 ms; other counts give 0.
                val delay = when (count) {
                    1 -> 500L
                    2 -> 1000L
                    3 -> 1500L
                    else -> 0L
                }
                // The activity is asked to move on only when the widget's highlightCount is 3.
                if(highlightCount == 3) {
                    (activity as? LearnWordActivity)?.scheduleScrollNext(delay)
                }
            }
        }
    }

    fun hideStars() {
        requireView().findViewById<ArithmeticStars>(AppR.id.stars).visibility = View.INVISIBLE
    }

    /**
     * The zoom runs only on a visible picture; the new icon animates only if it loads as an
     * AnimationDrawable.
     */
    fun startPlayAnimation() {
        view?.findViewById<ImageView>(AppR.id.iv_pic)?.let {
            if(it.visibility == View.VISIBLE) {
                animation = AnimationUtils.loadAnimation(it.context, R.anim.anim_zoom_out)
                it.startAnimation(animation)
            }
        }
        view?.findViewById<ImageView>(AppR.id.iv_play)?.setImageResource(R.drawable.bg_word_anim_trumpet)
        (view?.findViewById<ImageView>(AppR.id.iv_play)?.drawable as? AnimationDrawable)?.start()
    }

    override fun stopPlayAnimation() {
        (view?.findViewById<ImageView>(AppR.id.iv_play)?.drawable as? AnimationDrawable)?.stop()
        view?.findViewById<ImageView>(AppR.id.iv_play)?.setImageResource(R.mipmap.ic_word_play_3)
    }

    override fun isPlaying() = (activity as? LearnAudioController)?.isPlaying() ?: false

    /**
     * Each emitted item starts the animations, while error and completion both stop the icon
     * animation; nothing plays if the activity is not a LearnAudioController.
     */
    override fun playAudio(config: AudioConfig) {
        (activity as? LearnAudioController)?.playAudio(config)?.subscribe({
            startPlayAnimation()
        }, {
            stopPlayAnimation()
        }, {
            stopPlayAnimation()
        })?.also { addDisposable(it) }
    }

    /**
     * Stops audio and resets the icon so the trumpet and zoom animations do not keep running after
     * the page is left.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        (activity as? LearnAudioController)?.stop()
        presenter?.onAudioStopped()
        animation?.cancel()
    }

    /**
     * onResume runs before any auto-play so a pending star gain is shown first.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        presenter?.onResume()
        val autoPlay = (activity as? LearnAudioController)?.consumeAutoPlay() ?: false
        if(autoPlay) {
            presenter?.playCurrentWord()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
    }

}
