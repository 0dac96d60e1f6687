/*
 * Shows one banner image in a fixed 100×110 dp floating box, with an optional close button in its
 * top-right corner. Assigning banner makes the box visible, loads the image and starts a repeating
 * shake. Assigning null hides it and cancels the shake. Tapping the close button sets dismissed,
 * after which non-null banners are stored but no longer shown. Tapping the image sends a visitor
 * to one-step login when the banner requires login; otherwise it routes the banner through
 * JumpUtils if the context is a BaseActivity.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.xxb.composition.R

class FloatingBanner(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    private val imageView: ImageView
    private val closeButton = ImageView(context)

    /**
     * Set only by the close button and never cleared.
     */
    private var dismissed = false

    var banner: BannerImagesBean.Banner? = null
        set(value) {
            // Stored before the dismissed check, so the click handler still sees the latest
            // banner.
            field = value
            if (value == null) {
                isVisible = false
                cancelAnimation()
            } else {
                if (dismissed) {
                    return
                }
                isVisible = true
                // The close button appears only for banners marked closeable.
                closeButton.isVisible = value.closeable
                XXBImageLoader.instance.displayImage(
                    context, value.image.url, imageView, ImageLoadScaleType.TYPE_FIT_XY
                )
                startShakeAnimation()
            }
        }

    init {
        // Same 100×110 dp size that onMeasure forces.
        val lp = LayoutParams(100.dpToPx().toInt(), 110.dpToPx().toInt())
        imageView = ImageView(context).apply {
            setPadding(10.dpToPx().toInt(), 10.dpToPx().toInt(), 0, 10.dpToPx().toInt())
        }
        addView(imageView, lp)
        imageView.setOnClickListener {
            val banner = banner
            if (banner == null) return@setOnClickListener
            if (banner.checkBannerIsNeedToLogin()) {
                if (AppLike.instance.isVisitor) {
                    ShanyanLoginHelper.instance.login(showLogo = false)
                } else {
                    (context as? BaseActivity)?.let {
                        JumpUtils.routeBanner(it, banner)
                    }
                }
            } else {
                (context as? BaseActivity)?.let {
                    JumpUtils.routeBanner(it, banner)
                }
            }
        }
        // Close button is 26 dp square, pinned to the right edge with a 4 dp right margin.
        val lp2 = LayoutParams(26.dpToPx().toInt(), 26.dpToPx().toInt()).apply {
            setMargins(0, 0, 4.dpToPx().toInt(), 0)
            gravity = Gravity.RIGHT
        }
        closeButton.setPadding(6.dpToPx().toInt(), 6.dpToPx().toInt(), 6.dpToPx().toInt(), 6.dpToPx().toInt())
        closeButton.setImageResource(R.drawable.ic_floating_banner_close)
        addView(closeButton, lp2)
        closeButton.setOnClickListener {
            dismissed = true
            isVisible = false
        }
        // Hidden until a closeable banner is assigned.
        closeButton.isVisible = false
    }

    /**
     * Cancels the animator, strips its listeners and drops the reference; startShakeAnimation
     * calls this before building a new one.
     */
    fun cancelAnimation() {
        animator?.run {
            cancel()
            removeAllUpdateListeners()
            removeAllListeners()
        }
        animator = null
    }

    private var animator: ValueAnimator? = null

    /**
     * Releases the shake animator when the view leaves its window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the parent's constraints and always reports 100×110 dp.
        setMeasuredDimension(100.dpToPx().toInt(), 110.dpToPx().toInt())
    }

    private fun startShakeAnimation() {
        cancelAnimation()
        // Swings between -10 and +10 degrees (10 × value) about a pivot at the horizontal centre,
        // three quarters down. Each pass lasts 200 ms; with repeatCount 3 reversing, one burst is
        // 4 passes, or 800 ms, after a 1000 ms delay.
        val shakeAnimator = ValueAnimator.ofFloat(-1f, 1f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            repeatCount = 3
            repeatMode = ValueAnimator.REVERSE
            startDelay = 1000
            addUpdateListener {
                val value = it.animatedValue as Float
                val angle = 10 * value
                with(imageView) {
                    pivotX = (width / 2).toFloat()
                    pivotY = 3f / 4f * height
                    rotation = angle
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                // Resets the rotation and restarts the same animator, which waits the start delay
                // again, so bursts repeat every 1.8 s.
                override fun onAnimationEnd(animation: Animator?) {
                    with(imageView) {
                        pivotX = (width / 2).toFloat()
                        pivotY = 3f / 4f * height
                        rotation = 0f
                    }
                    if (animation != null) {
                        with(animation) {
                            start()
                        }
                    }
                }

                // Puts the image back upright when cancelled partway through a swing.
                override fun onAnimationCancel(animation: Animator) {
                    with(imageView) {
                        pivotX = (width / 2).toFloat()
                        pivotY = 3f / 4f * height
                        rotation = 0f
                    }
                }
            })
            start()
        }
        animator = shakeAnimator
    }


}
