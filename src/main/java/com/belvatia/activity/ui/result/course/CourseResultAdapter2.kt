/*
 * Renders one summary card per content entry of a subsection result, showing a title, a count with
 * its measure word and an icon, then either a nested list of detail rows or right and wrong
 * tallies, chosen by the entry's type. Each bind first resets visibility, background and margins
 * to the nested-list layout, and the type branch then overrides them, so a recycled view does not
 * keep the previous entry's state. Types 10, 20, 21, 32 and 33 each build a fresh child adapter on
 * result_item_cl. Type 5 hides the nested area, and any other type shows the tallies. The two
 * listener fields are read only when a child adapter is built, so rows bound before a listener is
 * set keep the old value until they are rebound.
 */
package com.belvatia.activity.ui.result.course

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_course_result2_item.view.*

class CourseResultAdapter2(list: List<SubSectionDetailBean2.Content>) : BaseQuickAdapter<SubSectionDetailBean2.Content, BaseViewHolder>(
    R.layout.layout_course_result2_item, list) {

    // Passed to the type 32 child adapter at bind time.
    var chineseTextListener: ((event: CourseResultDetailAdapter2ChineseText.ChineseTextClickEvent) -> Unit)? = null

    // Passed to the type 33 child adapter at bind time.
    var askAndAnswerListener: ((event: CourseResultDetailAdapter2AskAndAnswer.AudioClickEvent) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: SubSectionDetailBean2.Content?) {
        with(helper.itemView) {
            item?.apply {
                title_tv.text = title ?: ""
                item_count_tv.text = count
                // The font is loaded from assets again on every bind.
                item_count_tv.typeface = Typeface.createFromAsset(context.assets, "font/BEBAS-1.ttf")
                item_count_unit_tv.text = unitOf()
                XXBImageLoader.instance.displayImage(this@with.context, icon, title_right_iv)
                // These defaults match the nested-list layout, and every branch below starts from
                // them.
                study_report_item_nor_ll.visibility = View.GONE
                study_report_item_recycle_ll.visibility = View.VISIBLE
                study_report_item_ll.setBackgroundResource(R.drawable.study_report_list_item_bg)
                (study_report_item_recycle_ll.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, DimensionUtils.dpToPx(5f), 0, DimensionUtils.dpToPx(10f))
                (result_item_cl.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, DimensionUtils.dpToPx(10f), 0, 0)
                // Type selects the layout: 10 gives a five-column grid, 20 gives three columns,
                // and 21, 32 and 33 give a vertical list.
                when (type) {
                    5 -> {
                        // Type 5 keeps only the header, on a white background, with no nested
                        // list.
                        study_report_item_recycle_ll.visibility = View.GONE
                        study_report_item_ll.setBackgroundResource(R.color.white)
                    }
                    // A null list is replaced by an empty one, so the grid shows no cells.
                    10 -> {
                        val adapter = CourseResultDetailAdapter2Literacy(literacyList
                            ?: arrayListOf())
                        result_item_cl.layoutManager = GridLayoutManager(context, 5)
                        result_item_cl.adapter = adapter
                        (study_report_item_recycle_ll.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, DimensionUtils.dpToPx(5f), 0, DimensionUtils.dpToPx(15f))
                    }
                    20 -> {
                        val adapter = CourseResultDetailAdapter2Word(wordList ?: arrayListOf())
                        result_item_cl.layoutManager = GridLayoutManager(context, 3)
                        result_item_cl.adapter = adapter
                        (study_report_item_recycle_ll.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, DimensionUtils.dpToPx(5f), 0, DimensionUtils.dpToPx(15f))
                    }
                    21 -> {
                        val adapter = CourseResultDetailAdapter2Text(textList ?: arrayListOf())
                        result_item_cl.layoutManager = LinearLayoutManager(context)
                        result_item_cl.adapter = adapter
                        (result_item_cl.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, DimensionUtils.dpToPx(15f), 0, 0)
                    }
                    32 -> {
                        val adapter = CourseResultDetailAdapter2ChineseText(chineseTextList ?: arrayListOf(), chineseTextListener)
                        result_item_cl.layoutManager = LinearLayoutManager(context)
                        result_item_cl.adapter = adapter
                        (result_item_cl.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, DimensionUtils.dpToPx(15f), 0, 0)
                    }
                    33 -> {
                        val adapter = CourseResultDetailAdapter2AskAndAnswer(askAndAnswerList
                            ?: arrayListOf(), askAndAnswerListener)
                        result_item_cl.layoutManager = LinearLayoutManager(context)
                        result_item_cl.adapter = adapter
                        (result_item_cl.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, DimensionUtils.dpToPx(15f), 0, 0)
                    }
                    else -> {
                        // Unlisted types swap the nested list for the plain right and wrong
                        // tallies.
                        study_report_item_ll.setBackgroundResource(R.color.white)
                        study_report_item_nor_ll.visibility = View.VISIBLE
                        study_report_item_recycle_ll.visibility = View.GONE
                        study_report_item_right_tv.text = "答对${rightCount}${unitOf()}"
                        // The wrong tally is count minus rightCount. For example, count "10" with
                        // rightCount 7 on type 1 shows 答错3个.
                        study_report_item_error_tv.text = "答错${count?.toInt()?.minus(rightCount)}${unitOf()}"
                    }
                }
            }
        }
    }

    // Measure word shown after a count, chosen by the content type.
    private fun SubSectionDetailBean2.Content.unitOf() = when (type) {
        // Types 1, 3, 10 and 20 use the general measure word, 21 and 32 the one for passages, and
        // every other type the one for questions.
        1, 3, 10, 20 -> "个"
        21, 32 -> "篇"
        else -> "道"
    }
}
