/*
 * Shows a bottom dialog with a five-column grid of numbered question cells and marks the questions
 * answered wrongly. The close, parse and complete buttons and each cell notify the listener given
 * to setListener, then dismiss. The listener is cleared in onDestroyView, so later callbacks are
 * dropped.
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
 * 做题结果弹窗
 */
class ClozeTestResultBottomDialog(private val list: List<NewQuestionListBean.Question>,
                                  private val mode: Int) : XXBBaseBottomDialog() {
    /**
     * If no listener was set, clicks only dismiss the dialog.
     */
    private var listener: ClozeResultListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_cloze_test_result

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setCanceledOnTouch(false)
        requireView().findViewById<ImageView>(R.id.cloze_result_close_iv)?.setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.cloze_result_parse_btn)?.setOnClickListener {
            listener?.onParseOrSubmit()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.cloze_result_complete_btn)?.setOnClickListener {
            listener?.onCompleteOrNext()
            dismiss()
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.cloze_result_dialog_rv)
        // Five cells per row, matching the grid of the answering-status dialog.
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        val adapter = ClozeResultDialogAdapter(list, mode)
        recyclerView.adapter = adapter
        // The position is the index into list of the clicked question.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            listener?.onItemClick3(position)
            dismiss()
        }
    }

    fun setListener(listener: ClozeResultListener) {
        this.listener = listener
    }

    interface ClozeResultListener {
        fun onClose()
        fun onItemClick3(position: Int)
        fun onParseOrSubmit()
        fun onCompleteOrNext()
    }

    class ClozeResultDialogAdapter(list: List<NewQuestionListBean.Question>,
                                   mode: Int) : BaseQuickAdapter<NewQuestionListBean.Question,
            BaseViewHolder>(R.layout.layout_dialog_cloze_result_item, list) {
        override fun convert(helper: BaseViewHolder, question: NewQuestionListBean.Question?) {
            val itemView = helper.itemView
            question?.let {
                val statusTv = itemView.findViewById<TextView>(R.id.cloze_result_item_status_tv)
                // Selection is inverted: a question with isRight false is drawn selected, and a
                // correct one is not.
                statusTv.isSelected = !it.isRight
                // Labels are 1-based, so the fifth question shows "5".
                statusTv.text = (helper.adapterPosition + 1).toString()
            }
        }
    }
}
