/*
 * A ConstraintLayout that inflates the drag item layout into itself and shows one choice image,
 * keeping the image URL and a status code that callers can read but only setImageInfo can change.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_video_interact_drag_item.view.*

class VideoInteractDragItem(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    companion object {
        const val STATUS_DEFAULT = 1903
        const val STATUS_CORRECT = 1901
        const val STATUS_ERROR = 1902
    }

    var imageUrl = ""
        private set
    var currentStatus = STATUS_DEFAULT
        private set

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_video_interact_drag_item, this, true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun setImageInfo(url: String?, status: Int) {
        // A null url is stored as an empty string, but the loader still gets the url exactly as
        // passed.
        imageUrl = url ?: ""
        currentStatus = status
        XXBImageLoader.instance
            .displayImage(context, url, image_choice_item_iv)
    }
}
