/*
 * Shows one image taken from an XML attribute and, once marked done, lays a mask and a centred
 * done icon over it. The image is added in onFinishInflate; setDone expects that child to exist
 * and adds its overlays in a posted task, so the image's measured size is already known.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.belvatia.activity.R.styleable
import com.belvatia.xxb.composition.R

class CampPunchDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var imageResId = -1

    init {
        // Index 0 of the styled attributes is the image; -1 is kept when it is absent.
        val typeArray = context.obtainStyledAttributes(attrs, styleable.CampPunchDayView)
        imageResId = typeArray.getResourceId(0, -1)
        typeArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val imageView = ImageView(context)
        // The image is full width with wrap-content height, so adjustViewBounds lets the height
        // follow the image's aspect ratio.
        imageView.adjustViewBounds = true
        imageView.setImageResource(imageResId)
        addView(imageView, layoutParams)
    }

    fun setDone() {
        if (childCount == 0) return
        // Overlays from an earlier setDone are removed so they don't stack; only the image at
        // index 0 stays.
        while (childCount > 1) {
            removeViewAt(childCount - 1)
        }
        val firstChild = getChildAt(0)
        // Posting waits until after layout, so measuredWidth and measuredHeight are set; the mask
        // gets exactly the image's size, and the icon is centred in the frame.
        firstChild?.post(object: Runnable {
            override fun run() {
                val width = firstChild.measuredWidth
                val height = firstChild.measuredHeight
                val maskView = View(context)
                maskView.setBackgroundResource(R.drawable.bg_punch_camp_mask)
                val p = FrameLayout.LayoutParams(width, height)
                addView(maskView, p)

                val doneView = ImageView(context)
                doneView.setImageResource(R.mipmap.ic_punch_camp_done)
                val p2 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                p2.gravity = Gravity.CENTER
                addView(doneView, p2)
            }
        })
    }


}
