/*
 * Passes a non-empty path string to JumpUtils.route when the context is a BaseActivity. An empty
 * path shows a toast with the error message instead.
 */
package com.belvatia.activity.extensions

import android.content.Context
import com.belvatia.activity.toast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.JumpUtils

fun String.jumpToPath(
    context: Context,
    errorMessage: String = "跳转出错了，请更新APP尝试～",
    source: String? = null,
    requestCode: Int? = null
) {
    if (this.isEmpty()) {
        context.toast(errorMessage)
    } else if (context is BaseActivity) {
        JumpUtils.route(context, this, requestCode, extraParams = source)
    }
}
