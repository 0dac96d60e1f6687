/*
 * Inflates a help item with two title lines, a description and an image, and fills each one from a
 * setter. Each setter hides its child when given an empty string or a resource of -1, and shows it
 * otherwise. Views not found in the layout are skipped.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belvatia.xxb.composition.R

class VideoHelpToScreenItem @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet
) : LinearLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.video_screen_help_layout, this)
    }

    /**
     * Each title line is handled on its own, so one can be hidden while the other shows.
     */
    fun setTipTitle(avr1: String, avr2: String) {
        findViewById<TextView>(R.id.screen_title_tv_01)?.apply {
            if (avr1.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = avr1
            }
        }
        findViewById<TextView>(R.id.screen_title_tv_02)?.apply {
            if (avr2.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = avr2
            }
        }

    }

    fun setTipDes(des: String) {
        findViewById<TextView>(R.id.screen_des_tv)?.apply {
            if (des.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = des
            }
        }
    }

    fun setTipImage(res: Int) {
        findViewById<ImageView>(R.id.screen_tip_iv)?.apply {
            // The value -1 serves as the marker for no image. Any other value is applied as a
            // background resource and must be a valid drawable id.
            if (res == -1) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setBackgroundResource(res)
            }
        }
    }
}
