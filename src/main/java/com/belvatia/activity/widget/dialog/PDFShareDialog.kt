/*
 * Shows a bottom sheet of four share and action rows. Each row calls the matching ShareListener
 * method and then dismisses the sheet. The caller assigns the listener through the public
 * property; onDestroyView clears it, and it is not restored from the arguments.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.belvatia.activity.R.id
import com.belvatia.xxb.composition.R

class PDFShareDialog : XXBBaseBottomDialog() {

    var listener: ShareListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_pdf_share
    }

    override fun initView(view: View, bundle: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.wechatLl).setOnClickListener {
            // With no listener set, a tap only closes the sheet.
            listener?.onWechatShare()
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.collectLl).setOnClickListener {
            listener?.onCollect()
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.qqLl).setOnClickListener {
            listener?.onQqShare()
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.downloadLl).setOnClickListener {
            listener?.onDownload()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    interface ShareListener {
        fun onWechatShare()
        fun onCollect()
        fun onQqShare()
        fun onDownload()
    }
}
