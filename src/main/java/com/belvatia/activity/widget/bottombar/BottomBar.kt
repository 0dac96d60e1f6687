package com.belvatia.activity.widget.bottombar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvatia.activity.utils.DimensionUtils

/**
 * A row of equally wide tabs, each an icon over a title. The selected tab is drawn in its
 * selected state (isSelected), so selector icons and title colours follow it.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Asked before a tab is selected, with the tab tapped and the one selected now (-1 before the
     * first selection). Returning false keeps the current tab.
     */
    interface OnTabClickListener {
        fun shouldSelectTab(position: Int, currentPosition: Int): Boolean
    }

    private var listener: OnTabClickListener? = null

    var currentPosition = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        this.listener = listener
    }

    fun setResource(vararg items: BottomBarItem) {
        removeAllViews()
        currentPosition = -1
        items.forEachIndexed { index, item ->
            addView(createTab(item).apply {
                setOnClickListener { selectTab(index) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun selectTab(position: Int) {
        if (position < 0 || position >= childCount) return
        if (listener?.shouldSelectTab(position, currentPosition) == false) return
        currentPosition = position
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }

    private fun createTab(item: BottomBarItem): LinearLayout {
        return LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            val iconSize = DimensionUtils.dpToPx(24f)
            addView(ImageView(context).apply {
                setImageResource(item.iconRes)
            }, LayoutParams(iconSize, iconSize))
            addView(TextView(context).apply {
                setText(item.titleRes)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                ContextCompat.getColorStateList(context, item.titleColorRes)?.let { setTextColor(it) }
                gravity = Gravity.CENTER
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = DimensionUtils.dpToPx(2f)
            })
        }
    }
}
