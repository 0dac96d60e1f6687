/*
 * Lists question-and-answer results, each showing the question stem, the current user's avatar and
 * an audio button whose icon animates while the entry's isPlaying flag is true. Nothing is played
 * here. On a tap, AudioClickListener packs the adapter, its list, the row position and the item
 * into an AudioClickEvent and passes it to the listener supplied by the parent adapter. The icon
 * changes only when a row is rebound after its isPlaying flag changes.
 */
package com.belvatia.activity.ui.result.course

import android.graphics.drawable.AnimationDrawable
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_course_result_ask_item.view.*

class CourseResultDetailAdapter2AskAndAnswer(private val items: List<SubSectionDetailBean2.AskAndAnswerResultInfo>, private val clickListener: ((event: AudioClickEvent) -> Unit)?) : BaseQuickAdapter<SubSectionDetailBean2.AskAndAnswerResultInfo, BaseViewHolder>(R.layout.layout_course_result_ask_item, items) {

    override fun convert(helper: BaseViewHolder, item: SubSectionDetailBean2.AskAndAnswerResultInfo?) {
        with(helper.itemView) {
            item?.apply {
                course_ask_item_title.text = stem
                XXBImageLoader.instance.displayCircleImage(context, AppLike.instance.avatar, course_answer_item_icon, R.mipmap.ic_user_avatar_holder)
                // The animation drawable is set before it is started. When not playing, any
                // running animation is stopped before the static icon replaces it.
                if (isPlaying) {
                    course_answer_item_audio_iv?.setImageResource(R.drawable.ask_and_answer_auto_anim)
                    (course_answer_item_audio_iv?.drawable as? AnimationDrawable)?.start()
                } else {
                    (course_answer_item_audio_iv?.drawable as? AnimationDrawable)?.stop()
                    course_answer_item_audio_iv?.setImageResource(R.mipmap.ask_audio_icon)
                }
                // A new listener is created on every bind. The item is passed both as info and as
                // currentInfo.
                course_answer_item_audio_ll.setOnClickListener(AudioClickListener(item, this@with, this@CourseResultDetailAdapter2AskAndAnswer, item , helper))
            }
        }
    }

    // Passed to the click listener when an answer's audio button is tapped.
    class AudioClickEvent {
        var adapter: CourseResultDetailAdapter2AskAndAnswer? = null
        var items: List<SubSectionDetailBean2.AskAndAnswerResultInfo>? = null
        var position: Int = 0
        var info: SubSectionDetailBean2.AskAndAnswerResultInfo? = null
        var playing: Boolean = false
    }

    // The listener holds the item, view, adapter and holder from the bind that created it.
    class AudioClickListener(private val info: SubSectionDetailBean2.AskAndAnswerResultInfo, private val itemView: View, private val answer: CourseResultDetailAdapter2AskAndAnswer, private val currentInfo: SubSectionDetailBean2.AskAndAnswerResultInfo, private val holder: BaseViewHolder) : View.OnClickListener {

        override fun onClick(view: View?) {
            answer.clickListener?.invoke(AudioClickEvent().also {
                it.adapter = answer
                it.items = answer.items
                // adapterPosition is read at click time, so it follows moves made since the bind,
                // and it is RecyclerView.NO_POSITION (-1) if the row is no longer in the adapter.
                it.position = holder.adapterPosition
                it.info = info
                // Carries the requested state, so tapping an entry that is playing sends false.
                it.playing = !info.isPlaying
            })
        }
    }
}
