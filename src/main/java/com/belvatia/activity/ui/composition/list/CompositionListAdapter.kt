/*
 * Binds composition list items to rows of layout_composition_item, showing the title, the content
 * with "&nbsp;" entities and spaces removed, and optional grade, word count and type labels from
 * the item's tag. The VIP and quality flags appear as icons inside the title. To do that, convert
 * pads the title with a placeholder character at the start, the end or both. setTitleWithIcons
 * then covers each placeholder with a CenteredImageSpan, so the icons sit inline with the text.
 * BaseQuickAdapter calls convert once per visible row.
 */
package com.belvatia.activity.ui.composition.list

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.widget.CenteredImageSpan
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_composition_item.view.*

/** 作文列表适配器 */
class CompositionListAdapter(data: List<CompositionListBean.Item>) :
        BaseQuickAdapter<CompositionListBean.Item, BaseViewHolder>(R.layout.layout_composition_item, data) {
    // Binds one row. Tag views are hidden unless the item has a tag.
    override fun convert(helper: BaseViewHolder, item: CompositionListBean.Item) {
        with(helper.itemView) {
            tv_title.text = item.title
            tv_content?.apply {
                // Drops every "&nbsp;" entity and ASCII space. For example, "春天&nbsp;来了 " becomes
                // "春天来了".
                setText(stripSpaces(item.content))
            }
            // Rows are recycled, so all three labels are reset to hidden first; otherwise a row
            // whose item has no tag could keep labels left over from a previous item.
            tv_grade?.visibility = View.GONE
            tv_num?.visibility = View.GONE
            tv_them?.visibility = View.GONE
            item.tag?.run {
                tv_grade?.let {
                    // A null or empty value hides the label, and its text is only set when it will
                    // be shown.
                    it.visibility = if (gradeText.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        it.text = gradeText
                        View.VISIBLE
                    }
                }
                tv_num?.let {
                    it.visibility = if (wordsNum.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        it.text = wordsNum
                        View.VISIBLE
                    }
                }
                tv_them?.let {
                    it.visibility = if (type.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        it.text = type
                        View.VISIBLE
                    }
                }
            }
            // 标题首尾的 "1" 是图标占位字符，会被图标替换
            if (item.isVip) {
                val vipIcon = ContextCompat.getDrawable(context, R.mipmap.composition_item_vip_ic)
                setTitleWithIcons(tv_title, "1" + item.title, vipIcon, null)
                // With both flags the title becomes "1" + title + "1", so the spans land on the
                // two placeholders; for title "春天" the string is "1春天1", length 4, with the left
                // icon on index 0 and the right icon on index 3.
                if (item.quality) {
                    val actorIcon = ContextCompat.getDrawable(context, R.mipmap.composition_actor_ic)
                    setTitleWithIcons(tv_title, "1" + item.title + "1", vipIcon, actorIcon)
                } else {
                    setTitleWithIcons(tv_title, "1" + item.title, vipIcon, null)
                }
            } else {
                // With neither flag the plain title set at the start of convert is kept.
                if (item.quality) {
                    val actorIcon = ContextCompat.getDrawable(context, R.mipmap.composition_actor_ic)
                    setTitleWithIcons(tv_title, item.title + "1", null, actorIcon)
                }
            }
        }
    }

    // 去掉 &nbsp; 和空格
    private fun stripSpaces(text: String): String {
        return text.replace("&nbsp;", "").replace(" ", "")
    }

    // Covers index 0 with leftIcon and the last index with rightIcon, so the caller must already
    // have added a placeholder at each position that gets an icon.
    private fun setTitleWithIcons(titleView: TextView?, title: String, leftIcon: Drawable?, rightIcon: Drawable?) {
        titleView?.apply {
            val builder = SpannableString(title)

            if (leftIcon != null) {
                // A drawable needs bounds before an image span can draw it; the icon's intrinsic
                // size is used.
                leftIcon.setBounds(0, 0, leftIcon.intrinsicWidth, leftIcon.intrinsicHeight)
                val iconMargin = 8.dpToPx().toInt()
                builder.setSpan(CenteredImageSpan(leftIcon, iconMargin), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            if (rightIcon != null) {
                val iconMargin = 8.dpToPx().toInt()
                // Unlike the left icon, the right icon's bounds start at the margin rather than at
                // 0.
                rightIcon.setBounds(iconMargin, 0, iconMargin + rightIcon.intrinsicWidth, rightIcon.intrinsicHeight)
                builder.setSpan(CenteredImageSpan(rightIcon, iconMargin),
                        title.length - 1, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            // The spanned string replaces the plain title text set earlier in convert.
            text = builder
        }
    }
}
