/*
 * Shows three star images and lights the first N of them. The stars are collected in layout order
 * when the view is inflated, and setStarCount walks that order.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.belvatia.xxb.composition.R

class ThreeStarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the stars in left-to-right order, which setStarCount relies on to light a prefix of
     * them.
     */
    private val starViews = ArrayList<View>()
    init {
        View.inflate(context, R.layout.view_three_star, this).apply {
            starViews.add(findViewById<ImageView>(R.id.three_star_one_iv))
            starViews.add(findViewById<ImageView>(R.id.three_star_two_iv))
            starViews.add(findViewById<ImageView>(R.id.three_star_three_iv))
        }
    }

    private fun setStarBackground(isLight: Boolean, starView: View) {
        if (isLight) {
            starView.setBackgroundResource(R.mipmap.ic_content_star_light)
        } else {
            starView.setBackgroundResource(R.mipmap.ic_content_star_gray)
        }

    }

    /**
     * For example, a count of 2 lights stars 0 and 1 and greys star 2. A count of 0 or less greys
     * all three, and 3 or more lights all three.
     */
    fun setStarCount(count: Int) {
        starViews.forEachIndexed { index, view ->
            setStarBackground(index < count, view)
        }
    }
}
