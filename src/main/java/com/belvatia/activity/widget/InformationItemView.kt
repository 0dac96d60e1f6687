package com.belvatia.activity.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.belvatia.activity.R
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R as CompositionR

/**
 * Row widget that stacks an inflated item layout over a divider. Children are added only by the
 * attribute constructor.
 */
class InformationItemView : ViewGroup {

    private lateinit var itemView: LinearLayout
    private lateinit var divider: View
    private val defaultHeight = DimensionUtils.dpToPx(48f)
    private var leftIconRes = -1
    private var leftLabel:String? = null
    private var rightIconMode: Int = -1
    private var rightLabelColor = -1
    private var rightIconRes = -1

    private var showDivider = false

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val dividerHeight = DimensionUtils.dpToPx(0.5f)
        val right = measuredWidth
        // The divider takes the bottom 0.5dp and the item gets the rest. For example, if 0.5dp
        // rounds to 1px and the measured height is 96, the item spans 0..95 and the divider spans
        // 95..96.
        val bottom = measuredHeight - dividerHeight
        itemView.layout(0, 0, right, bottom)
        divider.layout(0, bottom, right, bottom + dividerHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // wrap_content arrives as AT_MOST and gets the fixed 48dp height. EXACTLY and UNSPECIFIED
        // keep the size from the spec.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = defaultHeight
        }
        // Children are measured with the parent's full specs. onLayout then assigns their real
        // bounds.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Inflated with a null root, so the layout's root params are dropped. addView below
        // supplies the params.
        val view = LayoutInflater.from(context).inflate(CompositionR.layout.layout_information_item,null)
        itemView = view as LinearLayout

        val dividerView = LayoutInflater.from(context).inflate(CompositionR.layout.layout_common_divider,null)
        divider = dividerView

        val linearLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        addView(itemView,linearLayoutParams)
        addView(divider)


        // Indices are positions in the styleable array: 0 left icon, 1 right icon, 2 right icon
        // mode, 3 divider, 4 left label, 5 right label, 6 right label color. Reordering the attrs
        // changes what each read means.
        val array = context.obtainStyledAttributes(attrs,R.styleable.InformationItemView)
        leftIconRes = array.getResourceId(0,-1)
        leftLabel = array.getString(4)
        // Compared in updateViews against View.GONE and View.INVISIBLE. The default 0 and any
        // other value show the right icon.
        rightIconMode = array.getInt(2,0)

        // This runs before rightLabelColor is read, so it applies -1. updateViews sets the real
        // color when the label is non-empty.
        setRightLabel(array.getString(5))
        rightLabelColor = array.getColor(6,0xFF00A9FF.toInt())
        rightIconRes = array.getResourceId(1,-1)

        showDivider = array.getBoolean(3,false)

        array.recycle()
        updateViews()
    }

    /**
     * -1 means no resource was given.
     */
    private fun updateViews(){
        if(leftIconRes == -1){
            findViewById<ImageView>(R.id.iv_information_item_left).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_information_item_left).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_information_item_left).setImageResource(leftIconRes)
        }

        if (!TextUtils.isEmpty(leftLabel)){
            findViewById<TextView>(R.id.tv_information_item_left).text = leftLabel
        }

        if (rightIconRes != -1){
            findViewById<ImageView>(R.id.iv_information_item_right).setImageResource(rightIconRes)
        }

        when(rightIconMode){
            View.GONE -> findViewById<ImageView>(R.id.iv_information_item_right).visibility = View.GONE
            View.INVISIBLE -> findViewById<ImageView>(R.id.iv_information_item_right).visibility = View.INVISIBLE
            else -> findViewById<ImageView>(R.id.iv_information_item_right).visibility = View.VISIBLE
        }

        // The label is read back from the TextView, so an empty or missing label hides the right
        // text.
        if (!TextUtils.isEmpty(getRightLabel())){
            findViewById<TextView>(R.id.tv_information_item_right).text = getRightLabel()
            findViewById<TextView>(R.id.tv_information_item_right).setTextColor(rightLabelColor)
            findViewById<TextView>(R.id.tv_information_item_right).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_information_item_right).visibility = View.GONE
        }

        divider.visibility = if (showDivider) View.VISIBLE else View.GONE
    }

    /**
     * Counts of zero or below hide the badge.
     */
    fun setUnreadBadge(count: Int) {
        if (count > 0) {
            findViewById<ImageView>(R.id.iv_badge).visibility = View.VISIBLE
            val builder = BadgeDrawable.Builder()
            builder.withMode(1)
            builder.withBackgroundColor(ContextCompat.getColor(context, CompositionR.color.red))
            builder.withState(count)
            val drawable = builder.build()
            findViewById<ImageView>(R.id.iv_badge).setImageDrawable(drawable)
        } else {
            hideBadge()
        }
    }

    fun hideBadge() {
        findViewById<ImageView>(R.id.iv_badge).visibility = View.GONE
    }

    /**
     * Never null; returns "" when no text is set.
     */
    fun getRightLabel(): String {
        return findViewById<TextView>(R.id.tv_information_item_right).text.toString()
    }

    fun setLeftIconRes(@DrawableRes id: Int){
        findViewById<ImageView>(R.id.iv_information_item_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_information_item_left).setImageResource(id)
    }

    fun setLeftLabel(string: String){
        findViewById<TextView>(R.id.tv_information_item_left).text = string
    }

    fun setRightIconRes(@DrawableRes id: Int){
        findViewById<ImageView>(R.id.iv_information_item_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_information_item_right).setImageResource(id)
    }

    fun setRightLabel(s: String?){
        findViewById<TextView>(R.id.tv_information_item_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_information_item_right).setTextColor(rightLabelColor)
        findViewById<TextView>(R.id.tv_information_item_right).text = s
    }

    fun setRightLabelColor(color: Int){
        findViewById<TextView>(R.id.tv_information_item_right).setTextColor(color)
    }

    fun setShowDivider(show: Boolean){
        // The flag is stored as well so a later updateViews keeps the same divider state.
        showDivider = show
        divider.visibility = if (show) View.VISIBLE else View.GONE
    }

}
