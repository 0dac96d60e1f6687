/*
 * Shows the dictation upload loading layout, with no setup or behaviour of its own beyond the base
 * dialog.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import com.belvatia.activity.R

class DictationUploadRecordDialog : XXBBaseDialog() {

    override fun getLayoutId() = R.layout.layout_dialog_dictation_upload_loading

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
