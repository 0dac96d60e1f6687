/*
 * Shows a closed reward card and, once it is tapped, plays sounds and a chain of animations that
 * reveal an amount read from the fragment arguments. The companion's create packs every value into
 * a Bundle. initView copies those values into fields, fills the texts, wires the click listeners
 * and picks the button and description state from AppLike's visitor and VIP flags. The tap runs
 * playClosedDismiss, then playReveal, then either a count-up in animateMoney or the slide-in,
 * pulse, slide-out and badge sequence. The SoundPool is built at construction and released in
 * onDestroy, and the two looping animators are cancelled in onDestroyView.
 */
package com.belvatia.activity.widget.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.dialog_scholarship.*

import java.io.Serializable

/**
 * Expects its arguments from create. Without a Bundle every text field stays null and vipMultiple
 * keeps its default of 1.
 */
class ScholarshipDialog : XXBBaseDialog() {

    /**
     * Repeats forever once started, so it is kept here for onDestroyView to cancel.
     */
    private var lightAnimator: ValueAnimator? = null

    /**
     * Also repeats forever and is cancelled in onDestroyView.
     */
    private var buttonAnimator: ValueAnimator? = null

    /**
     * Run right after dismiss() by the button, description and close-icon clicks.
     */
    private var callback: (() -> Unit)? = null

    private var title: String? = null

    private var subTitle: String? = null

    private var soundPool: SoundPool? = null
    /**
     * Only the comparison with 1 matters. Any other value takes the doubling path, and
     * animateMoney then targets gold times two whatever the number is.
     */
    private var vipMultiple = 1

    /**
     * Kept as strings and parsed with toFloat only when used, so a non-numeric value throws
     * NumberFormatException at that point.
     */
    private var gold: String? = null
    private var total: String? = null
    private var goldUntilWishListGood: String? = null

    private var openTrackPoint: String? = null

    /**
     * Hold the ids returned by SoundPool.load, or -1 when no pool exists.
     */
    private var openSoundId = -1
    private var receivedSoundId = -1

    /**
     * Runs at construction, so each new instance loads both sounds before any view exists.
     */
    init {
        initSoundPool()
    }

    /**
     * Squeezes the closed card 1 to 0.88 to 1 over 320 ms, then collapses its height and opacity
     * to 0 over another 320 ms. When the collapse ends the card is set to GONE and playReveal
     * starts, so the reveal begins about 640 ms after the tap.
     */
    private fun playClosedDismiss() {
        val openAx = ObjectAnimator.ofFloat(1f, 0.88f, 1f).apply {
            duration = 320
            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_closed_root_cl?.scaleX = value
                scholarship_closed_root_cl?.scaleY = value
            }
        }
        val shrinkAnim = ObjectAnimator.ofFloat(1f, 0f).apply {
            duration = 320
            addUpdateListener {
                scholarship_closed_root_cl?.apply {
                    val value = it.animatedValue as Float
                    scaleY = value
                    alpha = value
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    scholarship_closed_root_cl?.visibility = View.GONE
                    playReveal()
                }
            })
        }
        // SoundPool loads samples asynchronously, so this plays nothing if the open sound has not
        // finished loading yet.
        soundPool?.play(openSoundId, 1f, 1f, 0, 0, 1f)
        AnimatorSet().apply {
            playSequentially(openAx, shrinkAnim)
            start()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_scholarship
    }

    private fun startLightRotation() {
        // Turns once every 6000 ms at a constant speed because the interpolator is linear. The
        // image is made visible only when the rotation starts.
        lightAnimator = ObjectAnimator.ofFloat(0f, 360f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 6000
            interpolator = LinearInterpolator()
            addUpdateListener {
                scholar_opened_light_iv?.rotation = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    scholar_opened_light_iv?.visibility = View.VISIBLE
                }
            })
            start()
        }
    }

    /**
     * Swings the button between 0.96 and 1.06 scale and back without end. No duration is set, so
     * the ValueAnimator default of 300 ms per leg applies.
     */
    private fun startButtonPulse() {
        val base = 0.96f
        val peak = 1.06f
        buttonAnimator = ObjectAnimator.ofFloat(base, peak).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_opened_button_tv?.apply {
                    scaleX = value
                    scaleY = value
                }
            }
            start()
        }
    }

    /**
     * Shrinks the badge from 1.6 to 1.1 scale while alpha is derived as 2.1 minus the scale.
     * Opacity therefore rises from 0.5 to 1.0 as the badge settles.
     */
    private fun playVipBadgeBounce() {
        val exAnim = ObjectAnimator.ofFloat(1.6f, 1.1f).apply {
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_opened_vip_double_badge_iv?.apply {
                    scaleX = value
                    scaleY = value
                    alpha = 2.1f - value
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    scholarship_opened_vip_double_badge_iv?.visibility = View.VISIBLE
                }
            })
            start()
        }
    }

    /**
     * Moves the double-number image one screen width to the left, off screen, and starts the badge
     * bounce only after it has gone.
     */
    private fun slideDoubleNumberOut() {
        scholarship_opened_vip_double_number_iv?.animate()
            ?.translationX(-ScreenUtils.getScreenWidth().toFloat())
            ?.setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    playVipBadgeBounce()
                }
            })
            ?.start()
    }

    /**
     * Brings the image from the right-hand offset set in initView back to 0. When it lands, the
     * amount counts up from gold to its doubled value while the number pulses.
     */
    private fun slideDoubleNumberIn() {
        scholarship_opened_vip_double_number_iv?.animate()
            ?.translationX(0F)
            ?.setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    scholarship_opened_vip_double_number_iv?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    animateMoney(gold?.toFloat() ?: 0f)
                    pulseDoubleNumber()
                }
            })
            ?.start()
    }

    private fun pulseDoubleNumber() {
        // Scales 0.94 to 1.32 and back to 0.94 over 500 ms, leaving the image at 0.94 rather than
        // 1 before it slides out.
        ObjectAnimator.ofFloat(0.94f, 1.32f, 0.94f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Float
                scholarship_opened_vip_double_number_iv?.apply {
                    scaleX = value
                    scaleY = value
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    slideDoubleNumberOut()
                }
            })
            start()
        }
    }

    private fun initSoundPool() {
        // Both branches allow one stream, so starting the received sound cuts off the open sound
        // if it is still playing.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().setMaxStreams(1).setAudioAttributes(
                AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
            ).build()
        } else {
            @Suppress("DEPRECATION")
            SoundPool(1, AudioManager.STREAM_MUSIC, 5)
        }
        openSoundId = soundPool?.load(
            AppLike.instance,
            com.belvatia.xxb.composition.R.raw.raw_scholar_open,
            1
        ) ?: -1
        receivedSoundId = soundPool?.load(
            AppLike.instance,
            com.belvatia.xxb.composition.R.raw.raw_scholar_received,
            1
        ) ?: -1
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // getInt returns 0 for a missing key when a Bundle exists. Only a null Bundle yields the
        // fallback of 1, and 0 takes the doubling path.
        val config = arguments?.getSerializable("anim") as? AnimConfig
        vipMultiple = arguments?.getInt("vipMultiple") ?: 1
        gold = arguments?.getString("gold")
        total = arguments?.getString("total")
        goldUntilWishListGood = arguments?.getString("goldUntilWishListGood")
        title = arguments?.getString("title")
        subTitle = arguments?.getString("subTitle")
        openTrackPoint = arguments?.getString("openTrackPoint")
        scholarship_closed_title_tv.text = title
        scholarship_closed_sub_title_tv.text = subTitle
        // Sends the tracking event only when a non-empty event name was passed in.
        if (openTrackPoint.isNullOrEmpty().not()) {
            SensorsTracker.track(openTrackPoint!!, null)
        }
        scholarship_closed_bg_iv.setOnClickListener {
            // Removes the listener before animating, so repeated taps cannot restart the dismiss
            // sequence.
            it.setOnClickListener(null)
            playClosedDismiss()
        }

        scholar_opened_light_iv.apply {
            // Makes the light a square 5/3 of the screen width, for example 1800 by 1800 on a
            // 1080-pixel-wide screen.
            layoutParams.width = ScreenUtils.getScreenWidth() * 5 / 3
            layoutParams.height = ScreenUtils.getScreenWidth() * 5 / 3
        }
        // Parks the number one screen width to the right, which is where slideDoubleNumberIn
        // starts from.
        scholarship_opened_vip_double_number_iv.translationX = ScreenUtils.getScreenWidth().toFloat()

        // Visitors and non-VIP users see a button that leaves the dialog through the callback. VIP
        // users get the amount pre-filled, and both the button and the description are hidden.
        if (AppLike.instance.isVisitor) {
            scholarship_opened_button_tv.visibility = View.VISIBLE
            scholarship_opened_button_tv.text = "登录获取更多奖学金"
            scholarship_opened_button_tv.setOnClickListener {
                dismiss()
                callback?.invoke()
            }
        } else if (!AppLike.instance.isVip) {
            scholarship_opened_button_tv.visibility = View.VISIBLE
            scholarship_opened_button_tv.text = "开通会员双倍奖励"
            scholarship_opened_button_tv.setOnClickListener {
                dismiss()
                callback?.invoke()
            }
        } else {
            val money = if (vipMultiple != 1) {
                scholarship_opened_vip_tag_iv.visibility = View.VISIBLE
                // %.2f follows the device locale, so the decimal separator may be a comma. A null
                // gold is formatted as the text "null".
                String.format("%.2f", gold?.toFloat())
            } else {
                scholarship_opened_vip_tag_iv.visibility = View.GONE
                String.format("%.2f", 0f)
            }
            scholarship_opened_money_tv.text = money
            scholarship_opened_button_tv.visibility = View.GONE
            scholarship_opened_desc_tv.visibility = View.GONE
        }
        // Chooses among three messages. A null or empty value shows the total, a negative number
        // such as "-3" shows the ready message, and anything else, such as "12.5", is passed into
        // the remaining-amount message.
        scholarship_opened_desc_tv.text = if (goldUntilWishListGood.isNullOrEmpty()) {
            context?.getString(
                com.belvatia.xxb.composition.R.string.my_total_scholarship,
                total
            )
        } else {
            if (goldUntilWishListGood!!.toFloat() < 0
            ) {
                context?.getString(com.belvatia.xxb.composition.R.string.scholarship_for_wish_list_ready)
            } else {
                context?.getString(
                    com.belvatia.xxb.composition.R.string.scholarship_until_wish_list,
                    goldUntilWishListGood
                )
            }
        }
        scholarship_opened_desc_tv.setOnClickListener {
            dismiss()
            callback?.invoke()
            // Tracks the event after the dialog has already been dismissed and the callback has
            // run.
            SensorsTracker.track("O_E_RedPocketToGift")
        }
        scholarship_opened_close_iv.setOnClickListener {
            dismiss()
            callback?.invoke()
        }
    }

    @SuppressLint("DefaultLocale")
    private fun playReveal() {
        soundPool?.play(receivedSoundId, 1f, 1f, 0, 0, 1f)
        val growAnimX = ObjectAnimator.ofFloat(
            scholar_opened_main_rl,
            "scaleX",
            0.4f,
            1.12f,
            0.88f,
            1.06f,
            0.94f,
            1.03f,
            1f
        ).apply {
            duration = 600
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    scholarship_opened_root_fl?.visibility = View.VISIBLE
                    SensorsTracker.track("O_E_RedPocketExposure")
                }

                override fun onAnimationEnd(animation: Animator) {
                    // A multiple of 1 counts up from 0 to gold. Otherwise gold is shown at once
                    // and the doubling sequence takes over from slideDoubleNumberIn.
                    if (vipMultiple == 1) {
                        animateMoney(0f)
                    } else {
                        val m = String.format("%.2f", gold?.toFloat())
                        scholarship_opened_money_tv?.text = m
                        slideDoubleNumberIn()
                    }
                    startLightRotation()
                    // Uses visibility as the flag set by initView, so the pulse runs only for
                    // visitors and non-VIP users.
                    if (scholarship_opened_button_tv?.visibility == View.VISIBLE) {
                        startButtonPulse()
                    }
                }
            })
        }
        val growAnimY = ObjectAnimator.ofFloat(
            scholar_opened_main_rl,
            "scaleY",
            0.4f,
            0.6f,
            1.26f,
            0.86f,
            1.08f,
            0.96f,
            1f
        ).apply {
            duration = 600
        }
        AnimatorSet().apply {
            playTogether(growAnimX, growAnimY)
            start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only these two animators repeat forever, and without cancelling they would keep updating
        // after the view is gone.
        AnimatorHelper.cancelAnimator(lightAnimator)
        AnimatorHelper.cancelAnimator(buttonAnimator)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field turns any later play call into a no-op through the safe calls.
        soundPool?.release()
        soundPool = null
    }

    @Suppress("DEPRECATION")
    private fun animateMoney(from: Float) {
        val to =
             if (vipMultiple != 1){
                gold?.toFloat()?.times(2) ?: 0f
            } else {
                 gold?.toFloat() ?: 0f
            }
        ValueAnimator.ofFloat(from, to).apply {
            interpolator = DecelerateInterpolator()
            duration = 1000
            addUpdateListener {
                val value = it.animatedValue as Float
                val m = String.format("%.2f", value)
                scholarship_opened_money_tv?.text = m
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    scholarship_opened_close_iv?.visibility = View.VISIBLE
                }
            })
            start()
        }
    }

    /**
     * Returns this so the callback can be chained onto create.
     */
    fun setReleasable(callback: () -> Unit): ScholarshipDialog {
        this.callback = callback
        return this
    }

    class AnimConfig(val x: Int, val y: Int, @Transient val dismissListener: Animator.AnimatorListener) :
        Serializable

    companion object {

        /**
         * Leaves the anim key absent when no config is given. Nullable strings are stored as they
         * are and read back by initView under the same keys.
         */
        fun create(
            animConfig: AnimConfig?,
            vipMultiple: Int,
            gold: String,
            total: String,
            goldUntilWishListGood: String?,
            title: String?,
            subTitle: String?,
            openTrackPoint: String?
        ): ScholarshipDialog {
            val dialog = ScholarshipDialog()
            val bundle = Bundle()
            if (animConfig != null) {
                bundle.putSerializable("anim", animConfig)
            }
            bundle.putInt("vipMultiple", vipMultiple)
            bundle.putString("gold", gold)
            bundle.putString("total", total)
            bundle.putString("goldUntilWishListGood", goldUntilWishListGood)
            bundle.putString("title", title)
            bundle.putString("subTitle", subTitle)
            bundle.putString("openTrackPoint", openTrackPoint)
            dialog.arguments = bundle
            return dialog
        }
    }
}
