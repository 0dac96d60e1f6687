/*
 * Shows a popup with a finger image near an anchor view and calls a callback when the image is
 * tapped. showHandGuide builds a new PopupWindow each time, but only if the anchor is visible, has
 * a nonzero size and no earlier popup from this instance is still showing. The position constant
 * picks the drop-down offsets. setOffset feeds the MODULE_GUIDE_ADJUST_RIGHT_TOP placement and
 * must come before the show to affect it, and dismiss closes the popup created last.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.belvatia.activity.R as ActivityR
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

class HandGuidePopup {
    private var popupWindow: PopupWindow? = null
    /**
     * Extra shift read only by MODULE_GUIDE_ADJUST_RIGHT_TOP; both stay -1 unless setOffset is
     * called.
     */
    private var offsetX = -1
    private var offsetY = -1

    fun showHandGuide(context: Context, view: View, position: Int, callback: (() -> Unit)?) {

        if (view.visibility == View.VISIBLE) {
            if (popupWindow == null || !popupWindow!!.isShowing) {
                // The offsets below are computed from the anchor's size, and a zero size means it
                // has not been laid out yet.
                if (view.width != 0 && view.height != 0) {
                    val popView = LayoutInflater.from(context).inflate(R.layout.pop_hand_gui, null)
                    popupWindow = PopupWindow(popView,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                    popupWindow?.isTouchable = true
                    // Overrides the focusable true passed to the constructor, so the popup does
                    // not take focus while it still accepts touches.
                    popupWindow?.isFocusable = false

                    popupWindow?.isOutsideTouchable = false
                    popupWindow?.setBackgroundDrawable(BitmapDrawable())
                    // Returning false passes every touch on to the popup's normal handling, so the
                    // finger's click listener still fires.
                    popupWindow?.setTouchInterceptor(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            return false
                        }
                    })
                    XXBImageLoader.instance
                            .displayLocalGif(context, R.drawable.ic_home_guide_finger, popView.findViewById(ActivityR.id.hand_iv))
                    popView.findViewById<View>(ActivityR.id.hand_iv).setOnClickListener {
                        callback?.invoke()
                    }
                    val arrowSize = DimensionUtils.dpToPx(20f)
                    // Measuring with no limits gives hand_iv a measured width before the popup is
                    // shown, which the centered and right placements need.
                    popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    when (position) {
                        // showAsDropDown offsets count from the anchor's bottom-left corner, and a
                        // yoff of -arrowSize lifts the popup over the anchor's bottom edge. An
                        // anchor 200 wide and a hand 60 wide give xoff 70, which centers the hand.
                        MODULE_GUIDE_CENTER -> {
                            val xoff = (view.width - popView.findViewById<View>(ActivityR.id.hand_iv).measuredWidth) / 2
                            val yoff = -arrowSize
                            popupWindow?.showAsDropDown(view, xoff, yoff)
                        }
                        MODULE_GUIDE_RIGHT_CENTER -> {
                            val xoff = view.width - DimensionUtils.dpToPx(10f)
                            // Subtracting the anchor's height moves the origin to its top edge,
                            // and arrowSize more lifts the popup above it, near the anchor's right
                            // end.
                            val yoff = -view.height - arrowSize
                            popupWindow?.showAsDropDown(view, xoff, yoff)
                        }
                        MODULE_GUIDE_ADJUST_RIGHT_TOP -> {
                            // Same as the right-center placement, shifted left by offsetX and down
                            // by offsetY.
                            val xoff = view.width - DimensionUtils.dpToPx(10f) - offsetX
                            val yoff = -view.height - arrowSize + offsetY
                            popupWindow?.showAsDropDown(view, xoff, yoff)
                        }
                        MODULE_GUIDE_RIGHT -> {
                            val xoff = view.width - popView.findViewById<View>(ActivityR.id.hand_iv).measuredWidth - arrowSize
                            val yoff = -arrowSize
                            popupWindow?.showAsDropDown(view, xoff, yoff)
                        }
                        else -> {
                            val xoff = (view.width - popView.findViewById<View>(ActivityR.id.hand_iv).measuredWidth) / 2
                            val yoff = -arrowSize
                            popupWindow?.showAsDropDown(view, xoff, yoff)
                        }
                    }
                }
            }
        }
    }

    fun setOffset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
    }

    /**
     * Dismisses only the most recently created popup and does nothing if none was ever shown.
     */
    fun dismiss() {
        popupWindow?.dismiss()
    }

    companion object {
        const val MODULE_GUIDE_CENTER = 1
        const val MODULE_GUIDE_RIGHT_CENTER = 2
        const val MODULE_GUIDE_RIGHT = 3
        const val MODULE_GUIDE_ADJUST_RIGHT_TOP = 4
    }

}
