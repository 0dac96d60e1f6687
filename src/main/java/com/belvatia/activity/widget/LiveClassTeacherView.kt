/*
 * Shows a teacher's circular avatar, name and type in an inflated layout. setTeacherInfo fills
 * those views, and setViewProperty shifts the avatar and name by margins once per view.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_live_class_teacher_info.view.*

class LiveClassTeacherView : ConstraintLayout {

    constructor(context: Context) : this(context,null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet,-1)

    // All three constructors end here, so the layout is inflated into this view exactly once
    // whichever constructor runs. The two-argument one passes -1 as the third super argument.
    constructor(context: Context, attributeSet: AttributeSet?, defStyleRes: Int)
            : super(context, attributeSet, defStyleRes) {
        View.inflate(context, R.layout.layout_live_class_teacher_info, this)
    }

    var property: AvatarOffset? = null

    fun setTeacherInfo(icon: String, name: String, type: String) {
        XXBImageLoader.instance.displayCircleImage(
            context,
            icon,
            teacher_icon,
            R.mipmap.ic_user_avatar_holder
        )
        teacher_name.text = name
        teacher_type.text = type
    }

    // The offset is stored before any margin is set, so later calls are ignored even when they
    // carry other values. offsetX is converted from dp to pixels for the avatar's right margin.
    // offsetY is used as raw pixels and truncated, so 12.7 gives a bottom margin of 12.
    fun setViewProperty(value: AvatarOffset) {
        // the offsets are applied only once
        if (property != null) {
            return
        }
        property = value
        if (teacher_icon.layoutParams != null) {
            (teacher_icon.layoutParams as ConstraintLayout.LayoutParams).rightMargin =
                DimensionUtils.dpToPx(value.offsetX)
        }
        (teacher_name.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = value.offsetY.toInt()
    }

    class AvatarOffset(
        val offsetX: Float = 0f,
        val offsetY: Float = 0f
    )
}
