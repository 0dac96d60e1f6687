/*
 * Shows a bottom dialog with a five-column grid of numbered question cells, where answered
 * questions are marked selected and unanswered ones show a tip. The close, submit and next buttons
 * and each grid cell first notify the listener given to setListener and then dismiss the dialog.
 * The listener is cleared in onDestroyView, so any callback after that is dropped. Submit responds
 * only when mode is 2 or every question has an answer.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.xxb.composition.R

/**
 * 做题状态弹窗
 */
class ClozeTestDoStatusBottomDialog(private val list: List<NewQuestionListBean.Question>,
                                    private val mode: Int,//判断是作答模式或者解析模式
                                    private val hasNext: Boolean) : XXBBaseBottomDialog() {
    /**
     * Stays null until setListener is called, so a click with no listener still dismisses the
     * dialog but notifies no one.
     */
    private var listener: ClozeDoStatusListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_cloze_test_do_status

    /**
     * True only when each question has hadAnswer set; an empty list counts as all answered, so the
     * hint hides and submit is enabled.
     */
    private fun allAnswered(): Boolean {
        return list.all { it.hadAnswer }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setCanceledOnTouch(false)
        requireView().findViewById<ImageView>(R.id.cloze_bottom_dialog_close_iv)?.setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        var submitBtn = requireView().findViewById<TextView>(R.id.cloze_bottom_dialog_submit_btn)
        // The selected state acts as the enabled flag, since the click handler below ignores taps
        // while it is false; with mode 2 it is selected even if questions are unanswered.
        submitBtn.isSelected = mode == 2 || allAnswered()
        submitBtn?.setOnClickListener {
            if (submitBtn.isSelected) {
                listener?.onSubmitOrParse()
                dismiss()
            }
        }

        val nextBtn = requireView().findViewById<TextView>(R.id.cloze_bottom_dialog_next_btn)
        // Only one of submit and next is visible: next appears only when hasNext is true and mode
        // is 2, so hasNext with mode 1 still shows submit.
        if (hasNext && mode == 2) {
            submitBtn.visibility = View.GONE
            nextBtn.visibility = View.VISIBLE
        } else {
            submitBtn.visibility = View.VISIBLE
            nextBtn.visibility = View.GONE
        }
        nextBtn?.setOnClickListener {
            listener?.onNextOrComplete()
            dismiss()
        }

        // The hint shows while at least one question lacks an answer.
        val decTv = requireView().findViewById<TextView>(R.id.cloze_bottom_dialog_dec_tv)
        if (allAnswered()) {
            decTv.visibility = View.GONE
        } else {
            decTv.visibility = View.VISIBLE
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.cloze_bottom_dialog_rv)
        // Five cells per row, so twelve questions fill rows of 5, 5 and 2.
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        val adapter = ClozeDialogAdapter(list, mode)
        recyclerView.adapter = adapter
        // The position is the clicked item's index in list, and it is passed on before the dialog
        // closes.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            listener?.onItemClick2(position)
            dismiss()
        }
    }

    fun setListener(listener: ClozeDoStatusListener) {
        this.listener = listener
    }

    interface ClozeDoStatusListener {
        fun onClose()
        fun onItemClick2(position: Int)
        fun onSubmitOrParse()
        fun onNextOrComplete()
    }

    class ClozeDialogAdapter(list: List<NewQuestionListBean.Question>,
                             mode: Int) : BaseQuickAdapter<NewQuestionListBean.Question,
            BaseViewHolder>(R.layout.layout_dialog_cloze_item, list) {
        override fun convert(helper: BaseViewHolder, question: NewQuestionListBean.Question?) {
            val itemView = helper.itemView
            question?.let {
                val statusTv = itemView.findViewById<TextView>(R.id.cloze_dialog_item_status_tv)
                // Cells are numbered from 1, so the question at index 0 shows "1".
                statusTv.text = (helper.adapterPosition + 1).toString()
                val tipTv = itemView.findViewById<TextView>(R.id.cloze_dialog_item_tip)
                // Both branches set the selected state and the tip visibility, because a recycled
                // holder must not keep the state of the question it showed before.
                if (it.hadAnswer) {
                    statusTv.isSelected = true
                    tipTv.visibility = View.GONE
                } else {
                    statusTv.isSelected = false
                    tipTv.visibility = View.VISIBLE
                }
            }
        }
    }
}
