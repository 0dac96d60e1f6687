/*
 * Extends an edit text with a tap-to-clear icon in the right compound drawable slot. Focus and
 * text changes decide whether the icon is shown, and lengthChangeBack is told whether the text is
 * non-empty. A tap that ends on the icon empties the text and calls the clear callback;
 * setClickSearchBack wires up a search action.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

/**
 * [clearIconOnFocus] 是否在获取焦点时才显示清空按钮
 *
 * [clearIcon] 清空按钮drawable， 如不设置使用默认
 *
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr), View.OnFocusChangeListener, TextWatcher {

    private var hasFocus = false
    private var clearIcon: Drawable? = null
    private var clearCallback: ((String) -> Unit)? = null

    private var clearIconOnFocus = true

    init {
        initClearIcon()
    }

    private fun initClearIcon() {
        // Slot 2 is the right drawable set in XML, used when present; otherwise the default icon
        // is used. Its bounds are fixed at 15 dp because setCompoundDrawables uses the bounds as
        // given.
        clearIcon = compoundDrawables[2]
        if (clearIcon == null)
            clearIcon = ContextCompat.getDrawable(context, R.mipmap.ic_clear_blue)
        clearIcon!!.setBounds(0, 0, DimensionUtils.dpToPx(15f), DimensionUtils.dpToPx(15f))
        compoundDrawablePadding = DimensionUtils.dpToPx(13f)
        // The icon starts hidden; the listeners registered next decide when it is shown.
        setClearIconVisible(false)
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    var lengthChangeBack: (Boolean) -> Unit = {}

    override fun afterTextChanged(s: Editable) {
        // In focus mode, text changes while unfocused neither show the icon nor call
        // lengthChangeBack. A setText("") from a tap re-hides the icon because the text becomes
        // empty.
        if (clearIconOnFocus) {
            if (hasFocus) {
                setClearIconVisible(s.isNotEmpty())
                lengthChangeBack.invoke(s.isNotEmpty())
            }
        } else {
            setClearIconVisible(s.isNotEmpty())
            lengthChangeBack.invoke(s.isNotEmpty())
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (clearIconOnFocus) {
            if (hasFocus) {
                // Regaining focus shows the icon only if text is already present; losing focus
                // always hides it.
                setClearIconVisible((text?.length ?: 0) > 0)
            } else {
                setClearIconVisible(false)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                if (compoundDrawables[2] != null) {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    val drawable = compoundDrawables[2]
                    val iconHeight = drawable.bounds.height()
                    val marginTop = (height - iconHeight) / 2
                    // The hit area spans the drawable and compound padding horizontally and the
                    // vertically centred icon height. With width 300, paddingRight 20 and
                    // totalPaddingRight 80, a tap at x from 221 to 279 clears the text.
                    if (x > width - totalPaddingRight && x < width - paddingRight && y > marginTop && y < marginTop + iconHeight) {
                        setText("")
                        clearCallback?.invoke("")
                    }
                }
            }
        }
        // The event still goes to the superclass, so normal touch handling such as focus and
        // cursor placement continues.
        return super.onTouchEvent(event)
    }

    protected fun setClearIconVisible(visible: Boolean) {
        val right = if (visible) clearIcon else null
        // The other three compound drawables are kept as they are.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
    }

    fun setClickSearchBack(method: () -> Unit) {
        setOnEditorActionListener(SearchActionListener(method))
    }

    fun setupClearEventListener(callback: ((String) -> Unit)? = null) {
        clearCallback = callback
    }

}
