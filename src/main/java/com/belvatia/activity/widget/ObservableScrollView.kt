package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * The scroll container of the question and word pages; callers observe its scroll position
 * through NestedScrollView's setOnScrollChangeListener.
 */
open class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr)
