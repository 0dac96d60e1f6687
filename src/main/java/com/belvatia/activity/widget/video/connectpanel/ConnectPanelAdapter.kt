/*
 * Binds each row of a matching list in which questions and options share one item layout, showing
 * either an image loaded from imageBaseUrl joined to the item's img, or the item's text, according
 * to its type. Each bind reads the item's currentState: 3 marks the row selected, 0 is faded when
 * dimUnselected is on, and 2 starts a shake. When the shake ends, it writes 0 back into the item
 * and rebinds every row. The state lives in the data objects; the adapter reflects it and clears
 * state 2 itself.
 */
package com.belvatia.activity.widget.video.connectpanel

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.NewVideoInteractQuestionBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_connect_panel_item.view.*

class ConnectPanelAdapter(list: List<Any>)
    : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_connect_panel_item, list) {

    // When true, rows whose item state is 0 are drawn at 30% opacity; rows in any other state stay
    // fully opaque.
    var dimUnselected: Boolean = false
    // Prefix joined directly to each item's img before loading; no separator is inserted between
    // the two.
    var imageBaseUrl = ""

    // Items of any other type are not bound, so a recycled row keeps whatever it last showed.
    override fun convert(helper: BaseViewHolder, item: Any?) {
        if (item is NewVideoInteractQuestionBean.ConnectQuestion) {
            initQuestionItem(helper, item)
        } else if (item is NewVideoInteractQuestionBean.ConnectOption) {
            initOptionItem(helper, item)
        }
    }

    private fun initQuestionItem(holder: BaseViewHolder, question: NewVideoInteractQuestionBean.ConnectQuestion) {
        with(holder.itemView) {
            fun setVisibilities(imgVisibility: Int, contentVisibility: Int) {
                connect_panel_img_riv.visibility = imgVisibility
                connect_panel_content_srv.visibility = contentVisibility
            }
            // 1 = image item, 2 = text item
            when (question.type) {
                1 -> {
                    XXBImageLoader.instance.displayImage(mContext, "$imageBaseUrl${question.img}", connect_panel_img_riv)
                    setVisibilities(View.VISIBLE, View.GONE)
                }
                2 -> {
                    connect_panel_content_srv.setText(question.text)
                    setVisibilities(View.GONE, View.VISIBLE)
                }
            }
            // A row fades only when dimming is on and the question is in state 0. Alpha is set in
            // both branches because rows are recycled and would otherwise keep an old value.
            val dimUnselectedFlag = dimUnselected && question.currentState == 0
            connect_panel_item_cl.isSelected = question.currentState == 3
            if (dimUnselectedFlag) {
                holder.itemView.alpha = 0.3f
            } else {
                holder.itemView.alpha = 1f
            }
            // Rebinding a row in state 2 starts a new shake. The shake's end sets state 0, so the
            // rebind that follows does not shake again.
            if (question.currentState == 2) {
                shakeAndReset(holder.itemView, question)
            }
        }
    }

    private fun initOptionItem(holder: BaseViewHolder, option: NewVideoInteractQuestionBean.ConnectOption) {

        with(holder.itemView) {
            fun setVisibilities(imgVisibility: Int, contentVisibility: Int) {
                connect_panel_img_riv.visibility = imgVisibility
                connect_panel_content_srv.visibility = contentVisibility
            }
            // 1 = image item, 2 = text item
            when (option.type) {
                1 -> {
                    XXBImageLoader.instance.displayImage(mContext, "$imageBaseUrl${option.img}", connect_panel_img_riv)
                    setVisibilities(View.VISIBLE, View.GONE)
                }
                2 -> {
                    connect_panel_content_srv.setText(option.text)
                    setVisibilities(View.GONE, View.VISIBLE)
                }
            }
            // Options use the same fade, selection and shake rules as questions.
            if (dimUnselected && option.currentState == 0) {
                holder.itemView.alpha = 0.3f
            } else {
                holder.itemView.alpha = 1f
            }
            connect_panel_item_cl.isSelected = option.currentState == 3
            if (option.currentState == 2) {
                shakeAndReset(holder.itemView, option)
            }
        }
    }

    // Shakes the item horizontally, then puts it back to the unselected state.
    private fun shakeAndReset(view: View, item: Any) {
        // The keyframes move the view 20 px left, back through 0 to 20 px right, and back to 0,
        // spread across the 800 ms set below.
        val objectAnimator = ObjectAnimator.ofFloat(view, "TranslationX", -10f, -20f, -10f, 0f, 10f, 20f, 10f, 0f)
        objectAnimator.addListener(object : Animator.AnimatorListener {
            // Only the end callback acts, clearing the item's state so the rebind below shows it
            // unselected; a cancelled shake leaves the state at 2.
            override fun onAnimationEnd(p0: Animator?) {
                if (item is NewVideoInteractQuestionBean.ConnectQuestion) {
                    item.currentState = 0
                }
                if (item is NewVideoInteractQuestionBean.ConnectOption) {
                    item.currentState = 0
                }
                // Rebinds every row rather than only the shaken one, since the item's position is
                // not known here.
                notifyDataSetChanged()
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        objectAnimator.setDuration(800).start()

    }

}
