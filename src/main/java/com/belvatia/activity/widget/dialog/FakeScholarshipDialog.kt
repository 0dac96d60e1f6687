/*
 * Plays a two-stage reward animation: tapping the closed panel shrinks and fades it, then an
 * opened panel springs in and counts a money figure up from zero. newInstance stores the arguments
 * in a Bundle, and initView reads them back; the gold text and vipMultiple decide the final
 * figure. Sound effects come from a one-stream SoundPool that is loaded at construction and played
 * at the start of each stage. The opened panel's button launches the app through AppLauncher, and
 * its close icon is made visible once counting ends. The stored animators are cancelled with the
 * view, and the pool is released on destroy.
 */
package com.belvatia.activity.widget.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.downloader.AppLauncher
import com.belvatia.activity.utils.AnimatorHelper
import kotlinx.android.synthetic.main.dialog_fake_scholarship.*
import java.io.Serializable

class FakeScholarshipDialog : XXBBaseDialog() {

    /**
     * A value of 1 shows the plain gold amount, and any other value doubles it in countUpMoney.
     */
    private var vipMultiple: Int = 1
    /**
     * Kept as text and parsed with toFloat only when counting starts; null counts as 0.
     */
    private var goldText: String? = null

    private var bounceAnimator: ValueAnimator? = null
    private var pulseAnimator: ValueAnimator? = null
    private var dismissCallback: (() -> Unit)? = null

    private var soundPool: SoundPool? = null
    private var openSoundId: Int = -1
    private var receivedSoundId: Int = -1

    private var trackPoint: String? = null

    /**
     * Runs at construction, before the dialog is attached, which is why initSounds loads through
     * AppLike.instance.
     */
    init {
        // 初始化音效池
        initSounds()
    }

    override fun getLayoutId(): Int = com.belvatia.xxb.composition.R.layout.dialog_fake_scholarship

    override fun initView(view: View, savedInstanceState: Bundle?) {

        @Suppress("DEPRECATION")
        val anim = arguments?.getSerializable("anim") as? FakeScholarshipDialog.AnimConfig
        // The fallback of 1 applies only when there are no arguments at all; a Bundle without the
        // key yields 0.
        vipMultiple = arguments?.getInt("vipMultiple") ?: 1
        goldText = arguments?.getString("gold")
        val total = arguments?.getString("total")
        val goldUntilWishListGood = arguments?.getString("goldUntilWishListGood")
        val title = arguments?.getString("title")
        val subTitle = arguments?.getString("subTitle")
        // The opening event is tracked only when newInstance received a non-empty track point.
        trackPoint = arguments?.getString("openTrackPoint")
        if(!trackPoint.isNullOrEmpty()) {
            SensorsTracker.track(trackPoint!!, null)
        }

        // Clearing the listener on the first tap stops a second tap from restarting the close
        // animation and its sound.
        scholarship_closed_bg_iv.setOnClickListener {
            it.setOnClickListener(null)
            triggerClose()
        }

        // Starts the figure at 0.00 so the panel shows zero until counting begins; the formatting
        // uses the default locale.
        scholarship_opened_money_tv.text = String.format("%.2f", 0f)
        scholarship_opened_button_tv.setOnClickListener {
            context?.let {
                AppLauncher.launchApp(it)
            }
        }

        // Dismisses first, then calls dismissCallback if one has been set.
        scholarship_opened_close_iv.setOnClickListener {
            dismiss()
            dismissCallback?.invoke()
        }
    }

    /**
     * Called only when the fade in triggerClose ends, so the opened panel appears after the closed
     * one is hidden.
     */
    private fun triggerOpen() {
        // 播放音效：领取
        soundPool?.play(receivedSoundId, 1f, 1f, 0, 0, 1f)

        // Seven keyframes give six evenly spaced segments across the 600 ms, so X jumps from 0.4
        // past 1 to 1.12 and then settles to 1 in shrinking swings.
        val panelX = ObjectAnimator.ofFloat(scholar_opened_main_rl, "scaleX", 0.4f, 1.12f, 0.88f, 1.06f, 0.94f, 1.03f, 1f).apply {
            duration = 600L
            addListener(object : AnimatorListenerAdapter() {
                // The root is shown at the first frame so the panel appears already scaled down,
                // and the exposure event fires at the same moment.
                override fun onAnimationStart(animation: Animator) {
                    scholarship_opened_root_fl?.visibility = View.VISIBLE
                    SensorsTracker.track("O_E_RedPocketExposure")
                }

                // Counting waits for the spring to finish, and the button pulses only if the
                // layout left it visible.
                override fun onAnimationEnd(animation: Animator) {
                    countUpMoney(0f)
                    if (scholarship_opened_button_tv?.visibility == View.VISIBLE) {
                        startPulse()
                    }
                }
            })
        }
        // Y uses its own keyframes so the panel squashes against X; at the second keyframe, for
        // example, X is 1.12 while Y is 0.6.
        val panelY = ObjectAnimator.ofFloat(scholar_opened_main_rl, "scaleY", 0.4f, 0.6f, 1.26f, 0.86f, 1.08f, 0.96f, 1f).apply {
            duration = 600L
        }
        val openSet = AnimatorSet().apply {
            playTogether(panelX, panelY)
        }
        openSet.start()
    }

    private fun triggerClose() {
        // 缩小并淡出
        val closePanelX = ObjectAnimator.ofFloat(1f, 0.88f, 1f).apply {
            duration = 320L

            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_closed_root_cl?.scaleX = value
                scholarship_closed_root_cl?.scaleY = value
            }
        }
        // A single value from 1 to 0 drives both scaleY and alpha, so the panel flattens
        // vertically while fading and scaleX stays at 1.
        val alpha = ObjectAnimator.ofFloat(1f, 0f).apply {
            duration = 320L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    scholarship_closed_root_cl?.visibility = View.GONE
                    // Starting the opened stage here chains the two stages.
                    triggerOpen()
                }
            })

            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_closed_root_cl?.scaleY = value
                scholarship_closed_root_cl?.alpha = value
            }
        }

        // 播放音效：开包
        soundPool?.play(openSoundId, 1f, 1f, 0, 0, 1f)

        // 依次播放缩放与淡出
        AnimatorSet().apply {
            // The dip and the fade run back to back, 640 ms in all, before the opened stage
            // starts.
            playSequentially(closePanelX, alpha)
            start()
        }
    }

    /**
     * The only caller passes 0. For example, gold "12.5" ends at 12.50 when vipMultiple is 1 and
     * at 25.00 when it is 3.
     */
    private fun countUpMoney(from: Float) {
        val target = if(vipMultiple == 1) {
            (goldText?.toFloat() ?: 0f)
        } else {
            2 *(goldText?.toFloat() ?: 0f)
        }
        ValueAnimator.ofFloat(from, target).apply {
            // Decelerating makes the digits slow down as they near the target.
            interpolator = DecelerateInterpolator()
            duration = 1000L
            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_opened_money_tv?.text = String.format("%.2f", value)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The close icon appears only after the final figure is shown.
                    scholarship_opened_close_iv?.visibility = View.VISIBLE
                }
            })
            start()
        }
    }

    private fun startPulse() {
        // Swings between 0.96 and 1.06 forever at the default duration; it is stored so
        // onDestroyView can cancel it.
        pulseAnimator = ObjectAnimator.ofFloat(0.96f, 1.06f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_opened_button_tv?.scaleX = value
                scholarship_opened_button_tv?.scaleY = value
            }
        }.also { it.start() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AnimatorHelper.cancelAnimator(bounceAnimator)
        AnimatorHelper.cancelAnimator(pulseAnimator)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting the field to null turns later play calls into no-ops through the safe calls.
        soundPool?.release()
        soundPool = null
    }

    class AnimConfig(
        val x: Int,
        val y: Int,
        @Transient val dismissListener: Animator.AnimatorListener
    ) : Serializable

    companion object {
        /**
         * Each value goes into the Bundle under the key that initView reads, and anim is stored
         * only when it is non-null.
         */
        fun newInstance(
            anim: AnimConfig?,
            vipMultiple:Int,
            gold: String,
            total: String,
            goldUntilWishListGood: String? = null,
            title: String?,
            subTitle: String?,
            openTrackPoint: String? = null
        ): FakeScholarshipDialog {
            return FakeScholarshipDialog().apply {

                val args = Bundle().apply {
                    anim?.let {
                        putSerializable("anim", it)
                    }
                    putInt("vipMultiple", vipMultiple)
                    putString("gold", gold)
                    putString("total", total)
                    putString("goldUntilWishListGood", goldUntilWishListGood)
                    putString("title", title)
                    putString("subTitle", subTitle)
                    putString("openTrackPoint", openTrackPoint)
                }
                arguments = args

            }
        }
    }

    private fun initSounds() {
        // Both branches allow one stream at a time, using the Builder API from Lollipop on and the
        // deprecated constructor before that.
        val pool: SoundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                )
                .build()
        } else {
            @Suppress("DEPRECATION")
            SoundPool(1, AudioManager.STREAM_MUSIC, 5)
        }

        soundPool = pool
        // load returns an id right away while decoding happens asynchronously; -1 appears only if
        // the pool is null.
        openSoundId = soundPool?.load(AppLike.instance, com.belvatia.xxb.composition.R.raw.raw_scholar_open, 1) ?: -1
        receivedSoundId = soundPool?.load(AppLike.instance, com.belvatia.xxb.composition.R.raw.raw_scholar_received, 1) ?: -1
    }
}
