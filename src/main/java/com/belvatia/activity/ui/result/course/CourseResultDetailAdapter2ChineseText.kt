/*
 * Binds Chinese text result rows, each with a title and a play/stop icon, and passes icon taps to
 * an optional callback. convert sets the title, shows the stop icon while info.isPlaying and the
 * play icon otherwise, and hides the icon when the row has no audio. Each bind installs a new
 * ChineseTextClickListener. On a tap it flips isPlaying on the item and sends a
 * ChineseTextClickEvent to the callback. The listener does not redraw the row, so the icon changes
 * only when the row is bound again.
 */
package com.belvatia.activity.ui.result.course

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_course_result_chinese_text_item.view.*

class CourseResultDetailAdapter2ChineseText(private val list:List<SubSectionDetailBean2.ChineseTextResultInfo>, private val onItemClick:((info:ChineseTextClickEvent)->Unit)?):BaseQuickAdapter<SubSectionDetailBean2.ChineseTextResultInfo,BaseViewHolder>(R.layout.layout_course_result_chinese_text_item,list) {
    override fun convert(helper: BaseViewHolder, info: SubSectionDetailBean2.ChineseTextResultInfo?) {
        helper.apply {
            itemView.apply {
                // A null item leaves the recycled row's views as they were.
                if(null!=info){
                    chinese_text_item_title_tv.text = info.title
                    chinese_text_item_iv.setImageResource(if (info.isPlaying) R.mipmap.chinese_text_result_item_stop_icon else R.mipmap.chinese_text_result_item_play_icon)
                    // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                    chinese_text_item_iv.visibility = if (!info.audioList.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
                    chinese_text_item_iv?.setOnClickListener(ChineseTextClickListener(info,this,this@CourseResultDetailAdapter2ChineseText,info,helper))
                }
            }
        }
    }

    private class ChineseTextClickListener(private val info: SubSectionDetailBean2.ChineseTextResultInfo, private val itemView:View, private val adapter: CourseResultDetailAdapter2ChineseText, private val extraInfo: SubSectionDetailBean2.ChineseTextResultInfo, private val holder: BaseViewHolder): View.OnClickListener {
        override fun onClick(v: View?) {
            // Taps on a hidden icon, meaning a row without audio, return here, so isPlaying is
            // only toggled for rows that have audio.
            if(itemView.chinese_text_item_iv.visibility!= View.VISIBLE){
                return
            }
            // The flag is flipped on the list element itself, so the next bind draws the new icon.
            // The event carries the state after the flip: false becomes true, and the event
            // reports true.
            info.isPlaying = !info.isPlaying
            adapter.onItemClick?.invoke(
                    ChineseTextClickEvent().apply {
                        this.adapter = this@ChineseTextClickListener.adapter
                        this.list = this@ChineseTextClickListener.adapter.list
                        // Read at tap time, so it reflects the row's current place in the list
                        // rather than its place when it was bound.
                        this.position = holder.adapterPosition
                        this.info = this@ChineseTextClickListener.info
                        this.isPlaying = this@ChineseTextClickListener.info.isPlaying
                    }
            )
        }

    }

    // Filled by the listener just before the callback runs. Until then the fields hold null, 0 and
    // false.
    class ChineseTextClickEvent {
        var info:SubSectionDetailBean2.ChineseTextResultInfo ?= null

        var list:List<SubSectionDetailBean2.ChineseTextResultInfo> ?= null

        var position = 0

        var adapter:CourseResultDetailAdapter2ChineseText ?= null

        var isPlaying:Boolean = false
    }
}
