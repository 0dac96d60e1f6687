/*
 * Shows each section word as one text view in a quick-adapter list, picking the text color from
 * the word's highlight flag.
 */
package com.belvatia.activity.ui.word.knowcharacterstool

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.xxb.composition.R

class CourseWordAdapter(list: List<KnowCharactersListBean.SectionWord>) : BaseQuickAdapter<KnowCharactersListBean.SectionWord, BaseViewHolder>(R.layout.layout_course_word_item, list) {

    override fun convert(helper: BaseViewHolder, item: KnowCharactersListBean.SectionWord?) {
        val courseWordTv = helper.getView<TextView>(R.id.course_word_tv)
        courseWordTv.text = item?.word
        // Only a flag that is exactly true gets the dark color, so a false flag, a null flag or a
        // null item takes the gray branch, and a null item also shows empty text.
        if (item?.highLight == true) {
            courseWordTv.setTextColor(mContext.resources.getColor(R.color.black_1a))
        } else {
            courseWordTv.setTextColor(mContext.resources.getColor(R.color.gray_99))
        }
    }
}
