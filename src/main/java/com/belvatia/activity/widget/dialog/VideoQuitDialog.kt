/*
 * A non-cancellable confirmation dialog with an icon, a title and two buttons. Their texts and
 * listeners have defaults that the setters replace, which matters only before b() binds them.
 * show() keeps the window unfocusable while it is added, applies fullscreen system UI flags, and
 * then allows focus. b() binds the stored values and turns off cancelling by back press or outside
 * touch. When the dialog leaves its window, release() drops the listeners and sets b_4 to null.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.flyco.dialog.d.b.a_2
import com.belvatia.xxb.composition.R

class VideoQuitDialog(context: Context) : a_2<VideoQuitDialog>(context) {

    private var leftListener: View.OnClickListener? = null

    private var rightListener: View.OnClickListener? = null

    private var iconResource = R.mipmap.ic_video_quit_alert

    private var titleText = "老师正在上课，确认退出吗？"

    private var leftText: String = "我要退出"

    private var rightText: String = "继续学"

    /**
     * These setters return Unit, unlike the other dialogs here, so they cannot be chained.
     */
    fun setIconResource(iconResource: Int) {
        this.iconResource = iconResource
    }

    fun setRightText(rightText: String) {
        this.rightText = rightText
    }

    fun setTitle(titleText: String) {
        this.titleText = titleText
    }

    /**
     * Runs on every detach. The ?. calls skip views that findViewById cannot find. Because the
     * listener fields are nulled, a later b() would bind null handlers unless setLeftListener and
     * setRightListener are called again.
     */
    fun release() {
        leftListener = null

        rightListener = null

        findViewById<TextView>(R.id.tv_left)?.setOnClickListener(null)

        findViewById<TextView>(R.id.tv_right)?.setOnClickListener(null)

        b_4 = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun show() {
        // This ordering means super.show() adds the window while it cannot take focus, and the
        // fullscreen flags are set on the decor view before focus is allowed again.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        ) //Set the dialog to not focusable
        super.show()
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) //Clear the not focusable flag from the window
    }

    override fun a(): View {
        val contentView =
            View.inflate(context, R.layout.layout_video_quit_alert_dialog, null)
        return contentView
    }

    fun setLeftText(leftText: String) {
        this@VideoQuitDialog.leftText = leftText
    }

    fun setRightListener(listener: View.OnClickListener?) {
        rightListener = listener
    }

    fun setLeftListener(listener: View.OnClickListener?) {
        leftListener = listener
    }

    override fun b() {
        findViewById<ImageView>(R.id.headIv).setImageResource(iconResource)
        findViewById<TextView>(R.id.tv_title).text = titleText
        findViewById<TextView>(R.id.tv_left).text = leftText
        findViewById<TextView>(R.id.tv_right).text = rightText
        // Listeners are passed straight to the views, so a tap does not dismiss the dialog by
        // itself. A null listener leaves that button with no handler.
        findViewById<TextView>(R.id.tv_left).setOnClickListener(leftListener)
        findViewById<TextView>(R.id.tv_right).setOnClickListener(rightListener)
        // Set on every b() call, so back presses and outside taps never cancel this dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
