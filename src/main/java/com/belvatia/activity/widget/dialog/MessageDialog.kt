/*
 * Builds a general message box from chained setters: an optional title, a message, a right button
 * and a left button that can be hidden. Each button dismisses the dialog before running its
 * listener. The setters only store values and b() reads them to fill the views, so they must be
 * called before it runs. Non-empty tip text is sent to SensorsTracker rather than shown, and the
 * optional icon, top margin and close button are applied only when set.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.dialog.d.b.a_2
import com.belvatia.activity.R.id
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

class MessageDialog(context: Context) : a_2<MessageDialog>(context) {
    private var title: String? = null
    /**
     * message and rightText must be set before b(), and leftText too unless hideLeft is true, or
     * reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var message: String
    private lateinit var leftText: String
    private lateinit var rightText: String
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null
    private var hideLeft: Boolean = false
    private var showClose: Boolean = false
    private var spannableMessage: SpannableString?= null
    private var tipText: String? = null
    private var topMarginDp: Float = 0f
    private var iconRes: Int? = null

    fun setTitle(title: String): MessageDialog {
        this.title = title
        return this
    }

    fun setMessage(message: String): MessageDialog {
        this.message = message
        return this
    }

    fun setLeftButton(left: String, listener: View.OnClickListener?): MessageDialog {
        this.leftText = left
        this.leftListener = listener
        return this
    }

    fun setRightButton(right: String, listener: View.OnClickListener?): MessageDialog {
        this.rightText = right
        this.rightListener = listener
        return this
    }

    fun setTipText(tipText: String?): MessageDialog {
        this.tipText = tipText
        return this
    }

    /**
     * Drops both callbacks and detaches the click handlers; the !! lookups throw if the views
     * can't be found.
     */
    fun clearListeners() {
        leftListener = null
        rightListener = null
        findViewById<TextView>(id.tv_left)!!.setOnClickListener(null)
        findViewById<TextView>(id.tv_right)!!.setOnClickListener(null)
    }

    fun setHideLeft(hideLeft: Boolean): MessageDialog {
        this.hideLeft = hideLeft
        return this
    }

    override fun a(): View? {
        return View.inflate(context, R.layout.layout_dialog_app, null)
    }

    override fun b() {
        // A null or empty title hides the title view.
        if (!title.isNullOrEmpty()) {
            findViewById<TextView>(id.tv_title)!!.text = title
            findViewById<TextView>(id.tv_title)!!.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(id.tv_title)!!.visibility = View.GONE
        }

        spannableMessage?.let {
            findViewById<TextView>(id.tv_message)!!.text = it
        }?: let {
            findViewById<TextView>(id.tv_message)!!.text = message
        }

        if (!hideLeft) {
            findViewById<TextView>(id.tv_left)!!.text = leftText
            findViewById<TextView>(id.tv_left)!!.setOnClickListener {
                dismiss()
                // The listener gets a new View(context), not the tapped view, and runs after
                // dismiss.
                leftListener?.onClick(View(context))
            }
        } else {
            findViewById<TextView>(id.tv_left)!!.visibility = View.GONE
        }

        findViewById<TextView>(id.tv_right)!!.text = rightText
        findViewById<TextView>(id.tv_right)!!.setOnClickListener {
            dismiss()
            rightListener?.onClick(View(context))
        }

        tipText?.let {
            if(it.isNotEmpty()){
                SensorsTracker.track(it, null)
            }
        }

        iconRes?.let {
            findViewById<ImageView>(id.tip_icon)!!.visibility = View.VISIBLE
            findViewById<ImageView>(id.tip_icon)!!.setBackgroundResource(it)
        }

        // topMarginDp defaults to 0, so this block is skipped unless it is raised. The margin is
        // set only if the params are ConstraintLayout params, while the 30/50 dp padding is
        // applied either way.
        if (topMarginDp > 0) {
            (findViewById<ConstraintLayout>(id.content_cl)!!.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = DimensionUtils.dpToPx(topMarginDp)
            val padding = DimensionUtils.dpToPx(30f)
            val paddingTop = DimensionUtils.dpToPx(50f)
            findViewById<ConstraintLayout>(id.content_cl)!!.setPadding(padding, paddingTop, padding, padding)
        }

        // showClose defaults to false, so the close icon is hidden by default.
        findViewById<ImageView>(id.dialog_close_iv)!!.visibility = if(showClose) View.VISIBLE else View.GONE
        findViewById<ImageView>(id.dialog_close_iv)!!.setOnClickListener {
            dismiss()
        }
    }
}
