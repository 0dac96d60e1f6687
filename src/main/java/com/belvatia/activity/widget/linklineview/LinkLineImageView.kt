/*
 * Rounded, center-cropped image tile whose border shows selection: transparent when cleared,
 * selectedColor when shown. While the view is not selected, the touch listener previews the border
 * on press and clears it on cancel. setSelected drives the lasting state; setResult picks a green
 * or red color and shows it at once.
 */
package com.belvatia.activity.widget.linklineview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.belvatia.activity.utils.DimensionUtils
import com.makeramen.roundedimageview.RoundedImageView

class LinkLineImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RoundedImageView(context, attrs, defStyleAttr) {

    /**
     * Starts at 0, which is a fully transparent color int, so showSelectedBorder has no visible
     * effect until setResult or setSelectedColor assigns a color.
     */
    private var selectedColor = 0

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
        cornerRadius = DimensionUtils.dpToPx(10f).toFloat()
        borderWidth = DimensionUtils.dpToPx(3f) * 1f
        mutateBackground(true)
        borderColor = Color.TRANSPARENT
        setOnTouchListener(onTouchListener)
    }

    // A new listener is created on each access
    private val onTouchListener: View.OnTouchListener
        get() = View.OnTouchListener { _, event ->
            if (!isSelected) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    showSelectedBorder()
                } else if (event.action == MotionEvent.ACTION_CANCEL) {
                    clearBorder()
                }
            }
            // Returns false so the event is not consumed and normal click and press handling still
            // run.
            false
        }

    fun clearBorder() {
        borderColor = Color.TRANSPARENT
    }

    fun showSelectedBorder() {
        borderColor = selectedColor
    }

    fun setResult(isCorrect: Boolean) {
        selectedColor = if (isCorrect) Color.parseColor("#00DEAB") else Color.parseColor("#FF7C64")
        showSelectedBorder()
    }

    fun setRound(round :Int){
        setCornerRadius(round.toFloat())
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) showSelectedBorder() else clearBorder()
    }

    fun setSelectedColor(selectedColor: Int) {
        this.selectedColor = selectedColor
    }


}
