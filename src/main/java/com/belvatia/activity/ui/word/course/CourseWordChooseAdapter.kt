/*
 * List adapter for multiple-choice options. Each ChooseItem carries a state bit field that the
 * fragment edits. The revealed flag switches rows from showing only the user's pick to showing
 * right and wrong results.
 */
package com.belvatia.activity.ui.word.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.widget.WordChooseView

class CourseWordChooseAdapter(dataList: List<CourseWordChooseAdapter.ChooseItem>) :
    BaseQuickAdapter<CourseWordChooseAdapter.ChooseItem, BaseViewHolder>(
        com.belvatia.xxb.composition.R.layout.layout_course_word_choose_item,
        dataList
    ) {

    private var revealed = false

    /**
     * Notifies the whole list so that every row is rebound under the new mode.
     */
    fun setRevealed(revealed: Boolean) {
        this.revealed = revealed
        notifyDataSetChanged()
    }

    // Item state bits: 0x01 = selected by the user, 0x10 = the correct answer
    override fun convert(helper: BaseViewHolder, item: ChooseItem?) {
        val view = helper.itemView.findViewById<WordChooseView?>(R.id.word_choose_view)
        view?.setContent(item?.content ?: "")
        // After reveal, the combinations map as follows: picked and correct (0x11) shows a right
        // result, unpicked but correct (0x10) shows as right, and picked but wrong (0x01) shows a
        // wrong result. Before reveal, only the 0x01 pick is highlighted.
        if (revealed) {
            when (item?.state) {
                0x11 -> view?.showResult(true)
                0x10 -> view?.setRightState()
                0x01 -> view?.showResult(false)
                else -> view?.setNormalState()
            }
        } else {
            when (item?.state) {
                0x01 -> view?.setSelectedState()
                else -> view?.setNormalState()
            }
        }
    }

    class ChooseItem(val content: String, var state: Int)

}
