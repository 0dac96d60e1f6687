/*
 * A lesson row inflated from a layout holding the sb_play button. Its normal click handler comes
 * from setBtnClickListener. Its disable-click listener shows a reminder toast.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.belvatia.activity.showToast
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_calligraphy_word.view.*

class CalligraphyWordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_calligraphy_word, this)
        // The safe calls do nothing if the layout has no sb_play.
        sb_play?.setDisableClickListener(ToastClickListener(context))
    }

    fun setBtnClickListener(clickListener: OnClickListener) {
        sb_play?.setOnClickListener(clickListener)
    }

    // Holds the context only so it can show the toast.
    private class ToastClickListener(val context: Context): ShadowButton.OnDisableClickListener {

        override fun onClick(view: View) {
            context.showToast("先学习前面的练字视频哦～")
        }
    }

}
