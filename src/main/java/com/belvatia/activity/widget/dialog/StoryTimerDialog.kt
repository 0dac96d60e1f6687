/*
 * Presents a bottom sheet of playback stop-timer choices, where -1 stands for off. initView builds
 * the adapter from timerOptions. A row tap turns that row's minutes into milliseconds, hands them
 * to listener and dismisses, while the cancel button only dismisses. The adapter marks the row
 * equal to selectedMinutes with a check and a selected label.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.dialog_story_timer.*
import kotlinx.android.synthetic.main.layout_dialog_story_timer_item.view.*

class StoryTimerDialog : XXBBaseBottomDialog() {

    interface OnTimerSelectedListener {
        fun onTimerSelected(timeMills: Long)
    }

    // Rows follow this array's order, so the click position indexes it directly; the adapter
    // labels -1 as off.
    private val timerOptions = arrayOf(
        -1L,
        10L, 20L, 30L, 45L, 60L)
    // Never reassigned in this class, so the off row is the one marked selected.
    private var selectedMinutes: Long = -1
    var listener: OnTimerSelectedListener? = null

    override fun getLayoutId(): Int {
        return com.belvatia.xxb.composition.R.layout.dialog_story_timer
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val adapter = StoryTimerAdapter(selectedMinutes, mutableListOf<Long>().also {
            it.addAll(timerOptions)
        })
        adapter.setOnItemClickListener { _, _, position ->
            // Minutes to milliseconds
            val timeMills = timerOptions[position] * 60 * 1000
            listener?.onTimerSelected(timeMills)
            dismiss()
        }

        timerRv.apply {
            layoutManager = LinearLayoutManager(this@StoryTimerDialog.context)
            this.adapter = adapter
        }

        cancel.setOnClickListener {
            dismiss()
        }
    }

    class StoryTimerAdapter(private val selectedMinutes : Long, list: List<Long>)
        : BaseQuickAdapter<Long, BaseViewHolder>(com.belvatia.xxb.composition.R.layout.layout_dialog_story_timer_item, list) {
        override fun convert(helper: BaseViewHolder, item: Long?) {
            helper.itemView.name.text = if (item == -1L) {
                "不开启"
            } else {
                "${item}分钟后停止播放"
            }
            // Both branches set the check mark and the selected state, so a recycled row does not
            // keep another row's highlight.
            if (item == selectedMinutes) {
                helper.itemView.selected.isVisible = true
                helper.itemView.name.isSelected = true
            } else {
                helper.itemView.selected.isVisible = false
                helper.itemView.name.isSelected = false
            }
        }

    }
}
