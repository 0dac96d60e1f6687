/*
 * Shows a loading screen with a white LoadingDotsDrawable. b() starts the animation, and it is
 * stopped when the dialog is detached from its window.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.flyco.dialog.d.b.a_2
import com.belvatia.xxb.composition.R
import com.belvatia.activity.widget.LoadingDotsDrawable

class ExamReportLoadingDialog(context: Context):a_2<ExamReportLoadingDialog>(context) {
    override fun a(): View {
        c(0f)
        b(0f)
        return View.inflate(context, R.layout.dialog_subject_exam_generate_report, null)
    }

    override fun b() {
        // Each b() call creates and starts a new drawable; detaching stops only the one currently
        // set on the view.
        LoadingDotsDrawable(Color.WHITE).let {
            findViewById<ImageView>(R.id.loading).setImageDrawable(it)
            it.start()
        }
    }

    /**
     * The as? cast gives null if the view holds another drawable, and then stop() is skipped.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (findViewById<ImageView>(R.id.loading).drawable as? LoadingDotsDrawable)?.stop()
    }
}
