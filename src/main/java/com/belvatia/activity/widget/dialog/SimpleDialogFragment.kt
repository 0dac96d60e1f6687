/*
 * Returns layoutId as the layout and styleId as the gravity, both starting at 0. If
 * viewCreatedListener is set, initView hands it the inflated view and this dialog.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

class SimpleDialogFragment: XXBBaseDialog() {

    private var layoutId:Int = 0

    private var styleId: Int = 0

    private var viewCreatedListener: ((View , DialogFragment)->Unit)? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        viewCreatedListener?.invoke(view, this)
    }

    override fun getGravity(): Int {
        return styleId
    }

}
