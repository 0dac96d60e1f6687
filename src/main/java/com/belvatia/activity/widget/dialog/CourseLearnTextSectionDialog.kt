/*
 * Shows how many course texts were studied. The next button runs a callback passed in the
 * arguments, then closes the dialog.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.dialog_book_tool_finish.*
import java.io.Serializable

class CourseLearnTextSectionDialog : XXBBaseDialog() {

    private var count = 0

    private var clickEvent: ClickNextEvent? = null

    /**
     * Serializable so an instance can travel in the arguments Bundle under the key "clickEvent".
     */
    interface ClickNextEvent : Serializable {
        fun onClick()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A missing count shows 0. A missing or mismatched clickEvent leaves the button doing
        // nothing but dismissing.
        count = arguments?.getInt("count") ?: 0
        clickEvent = arguments?.getSerializable("clickEvent") as? ClickNextEvent

        view.run {
            dialog_book_tool_finish_tv.text = "共学习课文${count}篇"
            doalog_book_tool_next_tv.setOnClickListener {
                clickEvent?.onClick()
                // Allows the dismissal even after the host's state has been saved.
                dismissAllowingStateLoss()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_book_tool_finish
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
