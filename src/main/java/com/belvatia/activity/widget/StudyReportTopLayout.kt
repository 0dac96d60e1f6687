/*
 * Shows a study result at the top of a report in one of two ways: as a score drawn from per-digit
 * images, or as up to three stars that pop in one after another. setScore and setStars each switch
 * the background through setMode, queue a delayed Runnable or animation on this view, and play
 * sounds through MediaPlayer instances kept in one shared list. Sounds play only when
 * AppKvStore.isVoiceOn() is true. onDetachedFromWindow cancels every pending Runnable and animator
 * and releases every player, so nothing should be queued after the view is detached.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_study_report_top.view.*

class StudyReportTopLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    // Set by setStars to start the shared animatorSet after a delay; held here so
    // onDetachedFromWindow can remove it before it runs.
    private var sequenceStarter: Runnable? = null
    private val animatorSet: AnimatorSet
    // Every player created by the play methods is added here and released only in
    // onDetachedFromWindow, so players stay alive until the view is detached.
    private val mediaPlayers = ArrayList<MediaPlayer>()
    // Set by setScore to start the score animation; held so detaching can cancel it.
    private var scoreRunnable: Runnable? = null

    private var mode = MODE_SCORE
    private var scoreAnimator: ObjectAnimator? = null
    // Starts at -1 until setScore runs; showScoreAnimation reads it to pick the success or fail
    // sound.
    private var score: Int = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_study_report_top, this)
        animatorSet = AnimatorSet()
        mode = MODE_SCORE;
    }

    // Cleans up in this order: stop the star sequence, drop both delayed Runnables, cancel the
    // score animator, then release the players. Removing the Runnables first stops them from
    // starting animations or sounds on a detached view.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet.cancel()
        removeCallbacks(sequenceStarter)
        removeCallbacks(scoreRunnable)
        AnimatorHelper.cancelAnimator(scoreAnimator)
        mediaPlayers.forEach { it.release() }
    }

    fun setScore(score: Int) {
        this.score = score
        setMode(MODE_SCORE)
        // Each character becomes one ImageView in the score row, e.g. 85 gives [8, 5] and so two
        // images, left to right.
        val numbers = parseDigits(score.toString())
        for (number in numbers) {
            val llp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val iv = ImageView(context)
            iv.setBackgroundResource(digitResource(number))
            study_report_score_ll.addView(iv, llp)
        }
        scoreRunnable = Runnable {
            showScoreAnimation()
        }
        // The row stays hidden (not yet visible) until showScoreAnimation starts 500 ms later and
        // makes it visible.
        postDelayed(scoreRunnable, 500)
    }

    // Only counts 1 to 3 build animators; for example stars = 2 animates the left star, then the
    // middle one 200 ms after the left one ends.
    fun setStars(stars: Int) {
        setMode(MODE_STAR)
        val animators = ArrayList<Animator>()
        val animator1: ObjectAnimator
        val animator2: ObjectAnimator
        val animator3: ObjectAnimator
        if (stars == 1) {
            star_left_iv.setImageResource(R.mipmap.study_report_star_left_w)
            animator1 = createStarAnimator(star_left_iv)
            animators.add(animator1)
        } else if (stars == 2) {
            star_left_iv.setImageResource(R.mipmap.study_report_star_left_w)
            star_mid_iv.setImageResource(R.mipmap.study_report_star_mid_w)
            animator1 = createStarAnimator(star_left_iv)
            animator2 = createStarAnimator(star_mid_iv)
            animator2.startDelay = 200
            animators.add(animator1)
            animators.add(animator2)
        } else if (stars == 3) {
            star_left_iv.setImageResource(R.mipmap.study_report_star_left_w)
            star_mid_iv.setImageResource(R.mipmap.study_report_star_mid_w)
            star_right_iv.setImageResource(R.mipmap.study_report_star_right_w)
            animator1 = createStarAnimator(star_left_iv)

            animator2 = createStarAnimator(star_mid_iv)

            animator3 = createStarAnimator(star_right_iv)

            // Each delay counts from the end of the animator before it, because the set plays them
            // in sequence.
            animator2.startDelay = 200
            animator3.startDelay = 200

            animators.add(animator1)
            animators.add(animator2)
            animators.add(animator3)
        }

        animatorSet.playSequentially(animators)
        // This delay adds to the 300 ms postDelayed below, so the first star starts about 600 ms
        // after the call.
        animatorSet.startDelay = 300
        sequenceStarter = Runnable { animatorSet.start() }

        // The success or fail sound plays right away, before any star animates.
        if (stars > 0) {
            playSuccessSound()
            postDelayed(sequenceStarter, 300)
        } else {
            playFailSound()
        }
    }

    // Score mode hides the star row but leaves the score row as it was; the score row is made
    // visible when its animation starts.
    private fun setMode(mode: Int) {
        this.mode = mode
        if (mode == MODE_SCORE) {
            study_report_top_layout_bg.setBackgroundResource(R.mipmap.study_report_top_score_icon)
            study_report_star_ll.visibility = View.GONE
        } else {
            study_report_top_layout_bg.setBackgroundResource(R.mipmap.study_report_top_star_icon)
            study_report_star_ll.visibility = View.VISIBLE
            study_report_score_ll.visibility = View.GONE
        }
    }

    // Grows the view from 0.8 to 1.2 and settles at 1.0 while fading from 0.6 to full alpha. The
    // listener shows the view only when its animator starts, so a star waits hidden through its
    // start delay.
    private fun createStarAnimator(target: View): ObjectAnimator {
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f, 1.0f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f, 1.0f)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0.6f, 1.0f)

        val animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY, alpha)

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                target.visibility = View.VISIBLE
                // The sound is chosen by which star view is animating, so each star plays its own
                // combo sound.
                if (target == star_left_iv) {
                    playStarCombo1Sound()
                } else if (target == star_mid_iv) {
                    playStarCombo2Sound()
                } else if (target == star_right_iv) {
                    playStarCombo3Sound()
                }
            }
        })
        return animator
    }

    private fun playStarCombo2Sound() {
        if (!AppKvStore.isVoiceOn()) {
            return;
        }
        val mediaPlayer = MediaPlayer.create(context, R.raw.star_combo2)

        // MediaPlayer.create returns null when the player cannot be made; then nothing is stored
        // or played.
        mediaPlayer?.let {
            mediaPlayers.add(it)
            it.start()
        }
    }

    private fun playStarCombo3Sound() {
        if (!AppKvStore.isVoiceOn()) {
            return;
        }
        val mediaPlayer = MediaPlayer.create(context, R.raw.star_combo3)

        mediaPlayer?.let {
            mediaPlayers.add(it)
            it.start()
        }
    }

    private fun playFailSound() {
        if (!AppKvStore.isVoiceOn()) {
            return;
        }
        val mediaPlayer = MediaPlayer.create(context, R.raw.ep_fail)

        mediaPlayer?.let {
            mediaPlayers.add(it)
            it.start()
        }
    }

    private fun playSuccessSound() {
        if (!AppKvStore.isVoiceOn()) {
            return;
        }
        val mediaPlayer = MediaPlayer.create(context, R.raw.ep_success)

        mediaPlayer?.let {
            mediaPlayers.add(it)
            it.start()
        }
    }

    private fun showScoreAnimation() {
        // The row starts 50 dp below its place, rises to 30 px above, settles, bounces to 20 px
        // above, and settles again. The five values are spread evenly over 2000 ms, so each of the
        // four moves takes 500 ms.
        scoreAnimator = ObjectAnimator.ofFloat(study_report_score_ll, "translationY", DimensionUtils.dpToPx(50f).toFloat(), -30f, 0f, -20f, 0f)
                .apply {
                    duration = 2000
                    interpolator = LinearInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animator: Animator?) {
                            super.onAnimationStart(animator)
                            study_report_score_ll.visibility = View.VISIBLE
                            // 播放声音
                            if (score >= 60) {
                                playSuccessSound()
                            } else {
                                playFailSound()
                            }
                        }

                        override fun onAnimationEnd(animator: Animator?) {
                            super.onAnimationEnd(animator)
                        }
                    })
                    start()
                }
    }

    private fun playStarCombo1Sound() {
        if (!AppKvStore.isVoiceOn()){
            return;
        }
        val mediaPlayer = MediaPlayer.create(context, R.raw.star_combo1)
        mediaPlayer?.let {
            mediaPlayers.add(it)
            it.start()
        }
    }

    // Turns each character into its digit by subtracting the code of '0' (48), e.g. '7' is 55 and
    // gives 7.
    private fun parseDigits(scoreStr: String): List<Int> {
        val length = scoreStr.length
        val list = ArrayList<Int>()

        for (i in 0 until length) {
            val con = scoreStr[i].toInt()
            val number = con - 48
            list.add(number)
        }

        return list
    }

    // Maps 0 to 9 to their images; any other value keeps the zero image set before the when.
    private fun digitResource(value: Int): Int {
        var resourceId = R.mipmap.study_report_num_0
        when (value) {
            0 -> resourceId = R.mipmap.study_report_num_0
            1 -> resourceId = R.mipmap.study_report_num_1
            2 -> resourceId = R.mipmap.study_report_num_2
            3 -> resourceId = R.mipmap.study_report_num_3
            4 -> resourceId = R.mipmap.study_report_num_4
            5 -> resourceId = R.mipmap.study_report_num_5
            6 -> resourceId = R.mipmap.study_report_num_6
            7 -> resourceId = R.mipmap.study_report_num_7
            8 -> resourceId = R.mipmap.study_report_num_8
            9 -> resourceId = R.mipmap.study_report_num_9
        }
        return resourceId
    }
    // Values for mode; setMode treats anything other than MODE_SCORE as star mode.
    companion object {
        private const val MODE_SCORE = 1
        private const val MODE_STAR = 2
    }
}
