/*
 * Turns an inflated layout into a picture-choice option: an image with a colored border plus a
 * status icon. Callers load the picture with setImage, then call a state method to switch between
 * idle, selected, correct and answered looks. Each state method sets the border color. All except
 * setSelectedState also set the icon's visibility, so selecting leaves the icon as it was.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_word_pic_choose_view.view.*

class WordPicChooseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Passing this as the root attaches the layout's children directly to this view, which is
        // where the synthetic image_iv and status_iv lookups find them.
        LayoutInflater.from(context).inflate(R.layout.layout_word_pic_choose_view, this)
    }

    fun resetState() {
        image_iv.setBorderColor(Color.parseColor("#DEDFE3"))
        status_iv.visibility = View.GONE
    }

    fun setCorrectState() {
        image_iv.setBorderColor(Color.parseColor("#17DE5B"))
        status_iv.visibility = View.GONE
    }

    fun setSelectedState() {
        image_iv.setBorderColor(Color.parseColor("#3BA1FF"))
    }

    fun setImage(imageUrl: String) {
        XXBImageLoader.instance.displayImage(context, imageUrl, image_iv)
    }

    // The only path that shows the status icon; resetState or setCorrectState hides it again.
    fun setUserResult(isCorrect: Boolean) {
        if (isCorrect) {
            image_iv.setBorderColor(Color.parseColor("#17DE5B"))
            status_iv.setImageResource(R.drawable.ic_word_pic_choose_right)
        } else {
            image_iv.setBorderColor(Color.parseColor("#FF5964"))
            status_iv.setImageResource(R.drawable.ic_word_pic_choose_wrong)
        }
        status_iv.visibility = View.VISIBLE
    }
}
