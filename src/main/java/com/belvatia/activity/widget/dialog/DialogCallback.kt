/*
 * Dialog lifecycle callbacks; only onShow and onDismiss have empty defaults.
 */
package com.belvatia.activity.widget.dialog

/**
 * @Description Dialog 调用回调
 *
 */
interface DialogCallback {
    fun onStart()
    fun onShow(){}
    fun onCancel()
    fun onDismiss(){}
    fun onClickBack()
}
