/*
 * Inflates the home course tip layout into this ConstraintLayout and loads its background image
 * into backgroundIv.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.xxb.composition.R

import kotlinx.android.synthetic.main.layout_home_course_tip.view.backgroundIv

class HomeCourseTipView : ConstraintLayout {

    companion object

    interface ClickListener {

    }

    var clickListener: ClickListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_home_course_tip, this)

        // The background is a mipmap resource loaded through XXBImageLoader with the TYPE_FIT_XY
        // scale type.
        XXBImageLoader.instance.displayImage(
            context, R.mipmap.bg_home_course_tip,
            backgroundIv, ImageLoadScaleType.TYPE_FIT_XY
        )
    }
}
