/*
 * Shows answer feedback as a row of images that slides up 25dp while fading in, then hides itself
 * 1500 ms after that animation ends. showFeedback resets the streak in count to 0 and shows one
 * image. showCombo raises count and builds a tick, or "combo", "x" and one or two digit images.
 * Both methods rebuild root_ll, pick one of two SVGA views by count and then run the shared
 * entrance animator. Sounds are loaded into one lazily built SoundPool and played from its
 * load-complete listener, only while AppKvStore.isVoiceOn() is true.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.xxb.composition.R
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.synthetic.main.layout_course_exercise_continuous_praise.view.*

class CourseExerciseContinuousPraise(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    interface PraiseState
    class IdlePraiseState : PraiseState

    // Current streak, where 0 means the last call was showFeedback; both runnables and
    // updateSvgVisibility choose svg_fighting for 0 and svg_good otherwise.
    var count = 0
    var praiseState: PraiseState = IdlePraiseState()

    private lateinit var entranceAnimator: ObjectAnimator
    // Posted 1500 ms after the entrance animation ends, so the row stays on screen for about 2 s
    // from the start of the animation.
    private val hideRunnable = Runnable {
        if (count == 0) svg_fighting.c() else svg_good.c()
        visibility = View.INVISIBLE
    }
    // Posted 200 ms after each animation start, and it targets the same SVGA view that
    // updateSvgVisibility made visible.
    private val svgStartRunnable = Runnable {
        if (count == 0) svg_fighting.b() else svg_good.b()
    }

    // Null until getSoundPool first builds it.
    private var soundPool: SoundPool? = null
    // Each field holds the sample id that SoundPool.load returned for its clip, and is -1 before
    // the first load; the listener compares against it so it plays only the clip it was set up
    // for.
    private var comboSound1Id = -1
    private var comboSound2Id = -1
    private var comboSound3Id = -1
    private var comboSound4Id = -1
    private var comboSound5Id = -1
    private var comboSound6Id = -1
    private var comboSound7Id = -1
    private var comboSound8Id = -1
    private var comboSoundExtraId = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_course_exercise_continuous_praise, this)
        // The start offset matches the animator's first translationY value, so the row does not
        // jump on the first frame.
        root_ll.translationY = 25.dpToPx().toFloat()
        val holder1 = PropertyValuesHolder.ofFloat("translationY", 25.dpToPx().toFloat(), 0f)
        val holder2 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        // Animates root_ll rather than the widget itself, so the widget's own position never
        // changes.
        entranceAnimator = ObjectAnimator.ofPropertyValuesHolder(root_ll, holder1, holder2)
        entranceAnimator.duration = 500
        entranceAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Both are made visible here because hideRunnable sets the whole widget INVISIBLE.
                visibility = View.VISIBLE
                root_ll.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                postDelayed(hideRunnable, 1500L)
            }
        })
    }

    // Builds the pool on the first call and returns the same instance afterwards; with one stream,
    // at most one clip plays at a time.
    private fun getSoundPool(): SoundPool {
        if (null == soundPool) {
            soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val builder = SoundPool.Builder()
                //传入音频数量
                builder.setMaxStreams(1)
                //AudioAttributes是一个封装音频各种属性的类
                val attrBuilder = AudioAttributes.Builder()
                //设置音频流的合适的属性
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                //加载一个AudioAttributes
                builder.setAudioAttributes(attrBuilder.build())
                builder.build()
            } else {
                // Constructor for releases older than Lollipop, with the same single stream on the
                // music stream.
                SoundPool(1, AudioManager.STREAM_MUSIC, 5)
            }
        }
        return soundPool!!
    }

    // Stops the animator and both pending runnables so none of them touch the views after the
    // widget is detached, then drops the listener and releases the pool.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AnimatorHelper.cancelAnimator(entranceAnimator)
        removeCallbacks(hideRunnable)
        removeCallbacks(svgStartRunnable)
        getSoundPool().setOnLoadCompleteListener(null)
        getSoundPool().release()
    }

    // Creates the pool as soon as the layout is inflated, before the first sound is requested.
    override fun onFinishInflate() {
        super.onFinishInflate()
        getSoundPool()
    }

    // Resets the streak, so the next showCombo counts from 1; comboCount, when given, is passed to
    // loadComboSound as the raw resource id to play.
    fun showFeedback(imageRes: Int = R.mipmap.ic_course_exercise_continuous_wrong, comboCount: Int? = null) {
        // Cancels a pending hide, so an earlier display cannot hide the widget partway through
        // this new animation.
        removeCallbacks(hideRunnable)
        root_ll.translationY = 25.dpToPx().toFloat()
        root_ll.removeAllViews()
        count = 0
        updateSvgVisibility()
        root_ll.addView(
            ImageView(context).apply {
                setImageResource(imageRes)
            }
        )
        if (comboCount != null) {
            loadComboSound(comboCount)
        } else {
            loadComboSound()
        }
        startPraiseAnimation()
    }

    // imageRes replaces the default tick only when count is 1; -1 means no replacement.
    fun showCombo(imageRes: Int = -1) {
        removeCallbacks(hideRunnable)
        root_ll.translationY = 25.dpToPx().toFloat()
        root_ll.removeAllViews()
        // For example, after showFeedback the first showCombo gives count 1 and a tick, and the
        // second shows combo x 2.
        count++
        updateSvgVisibility()
        when {
            count < 2 -> { //小于2的话显示对号
                root_ll.addView(
                    ImageView(context).apply {
                        setImageResource(if (imageRes == -1) R.mipmap.ic_course_exercise_continuous_right else imageRes)
                    }
                )
            }
            count in 2..99 -> { //在2到99之间的话，显示combo和数字
                root_ll.addView(
                    ImageView(context).apply {
                        setImageResource(R.mipmap.ic_course_exercise_continuous_combo)
                    }
                )
                root_ll.addView(
                    ImageView(context).apply {
                        setImageResource(R.mipmap.ic_course_exercise_continuous_x)
                    }
                )
                if (count < 10) {
                    root_ll.addView(
                        ImageView(context).apply {
                            setImageResource(getDigitResource(count))
                        }
                    )
                } else {
                    // For example, count 27 gives a = 2 and b = 7, which are shown as two digit
                    // images.
                    val a = count / 10
                    val b = count % 10
                    root_ll.addView(
                        ImageView(context).apply {
                            setImageResource(getDigitResource(a))
                        }
                    )
                    root_ll.addView(
                        ImageView(context).apply {
                            setImageResource(getDigitResource(b))
                        }
                    )
                }
            }
            // The display stops at 99 while count keeps growing; the sound stays combo_08.
            count > 99 -> { //超过99显示combo X 99
                root_ll.addView(
                    ImageView(context).apply {
                        setImageResource(R.mipmap.ic_course_exercise_continuous_combo)
                    }
                )
                root_ll.addView(
                    ImageView(context).apply {
                        setImageResource(R.mipmap.ic_course_exercise_continuous_x)
                    }
                )
                root_ll.addView(
                    ImageView(context).apply {
                        setImageResource(getDigitResource(9))
                    }
                )
                root_ll.addView(
                    ImageView(context).apply {
                        setImageResource(getDigitResource(9))
                    }
                )
            }
        }
        startPraiseAnimation()
        // The sound is loaded after the animation starts and plays only once loading completes, so
        // it may lag slightly behind the visuals.
        loadComboSoundForCount(count)
    }

    // Each call loads the clip again and gets a new sample id; status 0 means the load succeeded.
    fun loadComboSound(resId: Int = R.raw.raw_course_exercise_continuous_wrong) {
        if (!AppKvStore.isVoiceOn()) return
        // The pool holds a single listener, so this replaces any earlier one; it is set before
        // load so that a completion cannot arrive first.
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSoundExtraId && status == 0) {
                getSoundPool().play(comboSoundExtraId, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSoundExtraId = getSoundPool().load(context, resId, 1)
    }

    // Counts 1 to 7 map to combo_01 to combo_07, and count 8 or higher always uses combo_08.
    private fun loadComboSoundForCount(count: Int) {
        if (count < 1) return
        if (!AppKvStore.isVoiceOn()) return
        when (count) {
            1 -> loadComboSound1()
            2 -> loadComboSound2()
            3 -> loadComboSound3()
            4 -> loadComboSound4()
            5 -> loadComboSound5()
            6 -> loadComboSound6()
            7 -> loadComboSound7()
            else -> loadComboSound8()
        }
    }

    // loadComboSound1 to loadComboSound8 follow the same pattern as loadComboSound, each with its
    // own clip and id field.
    private fun loadComboSound1() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound1Id && status == 0) {
                getSoundPool().play(comboSound1Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound1Id = getSoundPool().load(context, R.raw.combo_01, 1)
    }

    private fun loadComboSound2() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound2Id && status == 0) {
                getSoundPool().play(comboSound2Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound2Id = getSoundPool().load(context, R.raw.combo_02, 1)
    }

    private fun loadComboSound3() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound3Id && status == 0) {
                getSoundPool().play(comboSound3Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound3Id = getSoundPool().load(context, R.raw.combo_03, 1)
    }

    private fun loadComboSound4() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound4Id && status == 0) {
                getSoundPool().play(comboSound4Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound4Id = getSoundPool().load(context, R.raw.combo_04, 1)
    }

    private fun loadComboSound5() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound5Id && status == 0) {
                getSoundPool().play(comboSound5Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound5Id = getSoundPool().load(context, R.raw.combo_05, 1)
    }

    private fun loadComboSound6() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound6Id && status == 0) {
                getSoundPool().play(comboSound6Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound6Id = getSoundPool().load(context, R.raw.combo_06, 1)
    }

    private fun loadComboSound7() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound7Id && status == 0) {
                getSoundPool().play(comboSound7Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound7Id = getSoundPool().load(context, R.raw.combo_07, 1)
    }

    // Also serves every streak above 8.
    private fun loadComboSound8() {
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == comboSound8Id && status == 0) {
                getSoundPool().play(comboSound8Id, 1f, 1f, 0, 0, 1f)
            }
        }
        comboSound8Id = getSoundPool().load(context, R.raw.combo_08, 1)
    }

    // Only one of the two SVGA views is visible at a time, and it must match the view the
    // runnables act on.
    private fun updateSvgVisibility() {
        if (count == 0) {
            svg_good.visibility = View.INVISIBLE
            svg_fighting.visibility = View.VISIBLE
        } else {
            svg_good.visibility = View.VISIBLE
            svg_fighting.visibility = View.INVISIBLE
        }
    }

    // Restarting the animator begins again from 25dp and alpha 0, even if a previous run is still
    // in progress.
    private fun startPraiseAnimation() {
        entranceAnimator.start()
        postDelayed(svgStartRunnable, 200L)
    }

    // Any digit outside 1 to 9 maps to the zero image, so count 10 gives b = 0 and shows "1" then
    // "0".
    private fun getDigitResource(digit: Int) = when (digit) {
        1 -> R.mipmap.ic_course_exercise_continuous_1
        2 -> R.mipmap.ic_course_exercise_continuous_2
        3 -> R.mipmap.ic_course_exercise_continuous_3
        4 -> R.mipmap.ic_course_exercise_continuous_4
        5 -> R.mipmap.ic_course_exercise_continuous_5
        6 -> R.mipmap.ic_course_exercise_continuous_6
        7 -> R.mipmap.ic_course_exercise_continuous_7
        8 -> R.mipmap.ic_course_exercise_continuous_8
        9 -> R.mipmap.ic_course_exercise_continuous_9
        else -> R.mipmap.ic_course_exercise_continuous_0
    }
}
