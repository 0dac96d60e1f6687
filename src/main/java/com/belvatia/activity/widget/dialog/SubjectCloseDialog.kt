/*
 * A two-button confirmation dialog with a message. a() inflates the layout and passes either 0.6
 * or 0.8 to c, depending on the activity's requested orientation. setMessage, setLeft and setRight
 * store texts and optional listeners. b() writes the texts into the layout and makes each button
 * dismiss the dialog, then notify its listener. All three setters must be called before b(),
 * because the texts are lateinit and reading them unset throws.
 */
package com.belvatia.activity.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView

import com.flyco.dialog.d.b.a_2
import com.belvatia.xxb.composition.R

class SubjectCloseDialog(context: Context):a_2<SubjectCloseDialog>(context) {

    private lateinit var message: String
    private lateinit var leftText: String
    private lateinit var rightText: String
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null

    override fun a(): View {
        // If b_4 is not an Activity, the cast gives null, which is not portrait, so 0.6 is used.
        // Only an Activity explicitly requesting portrait gets 0.8.
        if ((b_4 as? Activity)?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            c(0.6f)
        } else {
            c(0.8f)
        }

        val contentView = View.inflate(context, R.layout.layout_dialog_subject_close, null)
        return contentView
    }

    override fun b() {
        findViewById<TextView>(R.id.tv_message).text = message
        findViewById<TextView>(R.id.tv_left).text = leftText
        findViewById<TextView>(R.id.tv_right).text = rightText

        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            // The dialog is dismissed first and the listener runs after. The listener receives a
            // newly created View rather than the tapped button, so it cannot tell the source from
            // its argument.
            dismiss()
            leftListener?.onClick(View(context))
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            dismiss()
            rightListener?.onClick(View(context))
        }
    }

    fun setMessage(message: String):SubjectCloseDialog {
        this.message = message
        return this
    }

    fun setLeft(left: String, listener: View.OnClickListener?): SubjectCloseDialog {
        this.leftText = left
        this.leftListener = listener
        return this
    }

    fun setRight(right: String, listener: View.OnClickListener?): SubjectCloseDialog {
        this.rightText = right
        this.rightListener = listener
        return this
    }

}
