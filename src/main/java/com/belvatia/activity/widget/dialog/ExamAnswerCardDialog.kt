/*
 * Shows a bottom dialog with a grid of numbered question cells, five per row, built from a list of
 * QLogBean items, and reports the user's choice through AnswerCardListener. Tapping a cell passes
 * its position to onQuestionClick, and the complete button calls onComplete. After either action,
 * or after tapping the close icon, the dialog dismisses itself. The title shows the item count,
 * and the complete button appears only when completeVisible is true.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.QLogBean
import kotlinx.android.synthetic.main.dialog_exam_answer_card.*
import kotlinx.android.synthetic.main.layout_dialog_exam_answer_item.view.*

class ExamAnswerCardDialog(
    private var items: List<QLogBean>,
    private var completeVisible: Boolean,
    private var listener: AnswerCardListener?
) : XXBBaseBottomDialog() {

    override fun initView(view: View, bundle: Bundle?) {
        exam_answer_dialog_rv?.layoutManager = GridLayoutManager(context,5)
        val adapter = ExamAnswerCardDialogAdapter(items)
        exam_answer_dialog_rv?.adapter = adapter
        // The position is the adapter index, which matches the index into items. With a null
        // listener the tap still dismisses the dialog.
        adapter.setOnItemClickListener { baseAdapter, _, position ->
            listener?.onQuestionClick(position)
            dismiss()
        }

        exam_answer_close_iv?.setOnClickListener {
            dismiss()
        }

        exam_answer_complete_btn?.setOnClickListener{
            listener?.onComplete()
            dismiss()
        }

        // The count comes from items.size, so an empty list shows zero and an empty grid.
        exam_answer_title_tv?.text = "答题卡（共${items.size}道）"
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        exam_answer_complete_btn?.visibility = if (completeVisible) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int {
        return com.belvatia.xxb.composition.R.layout.dialog_exam_answer_card
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class ExamAnswerCardDialogAdapter(list: List<QLogBean>) : BaseQuickAdapter<QLogBean,
            BaseViewHolder>(com.belvatia.xxb.composition.R.layout.layout_dialog_exam_answer_item, list) {

        override fun convert(helper: BaseViewHolder, item: QLogBean?) {
            val itemView = helper.itemView
            item?.let {
                // Cells are numbered from one by adapter position, so position 0 shows "1".
                itemView.exam_answer_item_status_tv.text = (helper.adapterPosition + 1).toString()
                // Status 2 leaves the number unselected and shows the tip view; any other status
                // selects the number and hides the tip.
                itemView.exam_answer_item_status_tv.isSelected = it.status != 2
                itemView.exam_answer_item_tip.visibility = if (it.status == 2) View.VISIBLE else View.GONE
            }
        }
    }

    interface AnswerCardListener {
        fun onQuestionClick(position:Int)
        fun onComplete()
    }
}
