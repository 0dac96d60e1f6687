/*
 * Hosts a result screen. On create it fits the top bar under the status bar, adds a bottom panel
 * built by the subclass, pushes that panel below its own height, and then lets the subclass start
 * its presenter. The presenter later calls showStars, which lights the stars after 300 ms in the
 * mode picked by getStarMode and slides the panel up after the same delay.
 */
package com.belvatia.activity.ui.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_base_result.*

abstract class BaseResultActivity : BaseActivity(), BaseResultView {

    // Only the most recent star runnable is kept, so onDestroy can remove it if it is still
    // waiting.
    private var starRunnable: Runnable? = null

    override fun showTime(time: String) {
        titleTv.text = time
    }

    override fun baseMode() = false

    override fun enableToolbar() = false

    override fun enableLightStatusBar() = false

    override fun provideLayout() = R.layout.activity_base_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).apply {
            titleBar(clTop)
            init()
        }
        val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // This must run before startPresenter, because the presenter's first calls may touch views
        // inside this panel.
        bottomLl.addView(createBottomView(bottomLl), params)
        close.setOnClickListener {
            onCancel()
        }
        // Keep the bottom panel below its own height until the stars are shown
        bottomLl.post {
            // This is posted because height is only known after layout; while the height is still
            // 0 the offset stays 0.
            bottomLl?.translationY = bottomLl?.height?.toFloat() ?: 0f
        }
        startPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a star runnable that is still waiting out its 300 ms delay from touching views
        // after the screen is destroyed.
        starResultLl.removeCallbacks(starRunnable)
    }

    override fun showStars(stars: Int) {
        starRunnable = Runnable {
            if (getStarMode() == 1) {
                starResultLl.lightStars(stars)
            } else {
                starResultLl.setLightStars(stars)
            }
        }
        starResultLl.postDelayed(starRunnable, 300)
        // Slide the bottom panel back into place
        bottomLl.post {
            bottomLl.animate().translationY(0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator?) {
                            // The panel becomes visible only when the slide begins, 300 ms after
                            // showStars.
                            bottomLl.visibility = View.VISIBLE
                        }
                    })
                    .setInterpolator(LinearInterpolator())
                    .setStartDelay(300)
                    .start()

        }
    }

    /** 1 selects the alternate star display, any other value the default one. */
    abstract fun getStarMode(): Int

    abstract fun startPresenter()

    abstract fun onCancel()

    abstract fun createBottomView(parent: ViewGroup): View

    companion object {
    }

}
