package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.extensions.createDeformer
import com.belvatia.activity.extensions.draw
import com.belvatia.activity.extensions.setRadiusColor
import com.belvatia.activity.extensions.setRectRadius
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_reading_book_cover.view.*

class ReadingBookCover(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_reading_book_cover, this)
    }

    fun setImageByUrl(imageUrl: String) {
        XXBImageLoader.instance.displayImage(context,imageUrl, cover)
    }

    fun setBought(status: String?) {
        if (status.isNullOrEmpty()) {
            boughtStatus.visibility = View.GONE
        } else {
            boughtStatus.visibility = View.VISIBLE
            boughtStatus.text = status
        }
    }

    // isExpired has a default but precedes the required status, so a Kotlin caller that relies on
    // the default must pass status by name.
    fun setCopyRightExpireDays(isExpired: Boolean = false, status: String?) {
        if (status.isNullOrEmpty()) {
            copyright.visibility = View.GONE
        } else {
            copyright.visibility = View.VISIBLE
            copyright.text = status
            // The deformer is restyled on each call with text, so a later call can switch the
            // color between the expired and valid shades.
            val deformer = copyright.createDeformer()
            // The first two radii are zero and the last two are 5dp converted to pixels, so only
            // two corners are rounded.
            deformer.setRectRadius(0f, 0f, DimensionUtils.dpToPx(5f) * 1f, DimensionUtils.dpToPx(5f) * 1f)
            // Grey when expired, yellow otherwise.
            deformer.setRadiusColor(if (isExpired) "#A9AFB3" else "#FFC757")
            deformer.draw()
        }
    }
}
