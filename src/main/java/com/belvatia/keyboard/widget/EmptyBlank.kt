/*
 * Plain blank that offers all three View constructors; attaching it triggers nothing.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.util.AttributeSet

class EmptyBlank @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): BaseBlank(context, attrs, defStyleAttr) {

    override fun onAttached() {
    }
}
