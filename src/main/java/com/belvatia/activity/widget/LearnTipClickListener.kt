/*
 * Click listener that shows a fixed study-reward hint as a toast with the given context.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.view.View
import com.belvatia.activity.showToast

internal class LearnTipClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        showToast(context, "学习满10分钟可领奖学金哦~")
    }
}
