/*
 * Hold area view that inflates its own layout and exposes setters for its visible state. The
 * background icon swaps between a normal and a highlighted icon. Other setters show the placed
 * result image, the completion mark, and the label text in dark or white.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.widget.richtext.SimpleRichTextView
import com.belvatia.xxb.composition.R as CompositionR
import com.makeramen.roundedimageview.RoundedImageView

class VideoInteractDragHoldItem : RelativeLayout {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context)
            .inflate(CompositionR.layout.layout_video_interact_drag_hold_item, this, true)
        initView()
    }

    private var highlighted: Boolean = false

    private fun initView() {
    }

    fun setHighlighted(highlight: Boolean) {
        // Skips repeated calls with the same value, so the background is set only on a real
        // change.
        if (highlighted == highlight) return
        highlighted = highlight
        // The single-element array is destructured to pick the background resource for the new
        // state.
        val (background) = if (highlight) {
            intArrayOf(CompositionR.mipmap.video_interact_drag_hold_right_icon)
        } else {
            intArrayOf(CompositionR.mipmap.video_interact_drag_hold_icon)
        }

        findViewById<ImageView>(R.id.drag_hold_iv).setBackgroundResource(background)
    }

    fun setCompleteStatus() {
        findViewById<ImageView>(R.id.drag_hold_iv_result_status).visibility =
            View.VISIBLE
    }

    /**
     * Makes the result container visible before loading the image into the rounded view.
     */
    fun setImage(imageUrl: String) {
        findViewById<ConstraintLayout>(R.id.drag_hold_iv_result_cl).visibility =
            View.VISIBLE
        XXBImageLoader.instance
            .displayImage(context, imageUrl, findViewById<RoundedImageView>(R.id.drag_hold_iv_result))
    }

    fun setItemData(str: String?, isWhite: Boolean) {
        findViewById<SimpleRichTextView>(R.id.drag_hold_tv).setText(str ?: "", false)
        // Dark text when isWhite is true, white text otherwise; a null string shows as empty.
        if (isWhite) {
            findViewById<SimpleRichTextView>(R.id.drag_hold_tv).setTextColor(Color.parseColor("#1A1A1A"))
        } else {
            findViewById<SimpleRichTextView>(R.id.drag_hold_tv).setTextColor(Color.parseColor("#FFFFFF"))
        }
    }

    fun refreshText() {
        findViewById<SimpleRichTextView>(R.id.drag_hold_tv)?.resetTagHandler()
    }

}
