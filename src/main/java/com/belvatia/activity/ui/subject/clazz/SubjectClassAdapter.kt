/*
 * Renders a subject class page as one list with three row kinds: a header, a content entry and an
 * embedded list of videos. The multi-item base adapter inflates the layout registered in init for
 * each wrapper's item type, and convert sends each row to the matching bind method by that same
 * type. Content rows get an icon and a completion display (arrow, stars or score text) chosen from
 * the content type and score. The video row builds its own nested adapter, whose clicks reach the
 * optional ContentClickListener through VideoItemClickListener.
 */
package com.belvatia.activity.ui.subject.clazz

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.SubjectClassContentBean
import com.belvatia.activity.data.model.tools.SubjectClassContentWrapper
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_subject_class_content_head.view.*
import kotlinx.android.synthetic.main.layout_subject_class_content_item.view.*
import kotlinx.android.synthetic.main.layout_subject_class_content_videos.view.*

class SubjectClassAdapter(
    contents: List<SubjectClassContentWrapper>,
    private val listener: ContentClickListener?   // 点击listener
) : BaseMultiItemQuickAdapter<SubjectClassContentWrapper, BaseViewHolder>(contents) {

    // These type numbers must match the values the wrappers report as their item type; a wrapper
    // with any other type has no registered layout here.
    init {
        // 1: 头部, 0: 内容条目, 2: 视频列表
        addItemType(1, R.layout.layout_subject_class_content_head)
        addItemType(0, R.layout.layout_subject_class_content_item)
        addItemType(2, R.layout.layout_subject_class_content_videos)
    }

    override fun convert(helper: BaseViewHolder, item: SubjectClassContentWrapper?) {
        val view = helper.itemView
        // A view type outside 0, 1 and 2 falls through every branch, so the row is left unbound.
        when (helper.itemViewType) {
            1 -> bindHead(view, item)
            0 -> bindContentItem(view, item)
            2 -> bindVideos(view, item)
        }
    }

    private fun bindHead(view: View, item: SubjectClassContentWrapper?) {
        view.contentTitle.text = item?.title
        view.pageTitle.text = item?.subTitle
    }

    private fun bindContentItem(view: View, item: SubjectClassContentWrapper?) {
        view.name.text = item?.content?.name
        // A null or empty subtitle hides the description line instead of showing blank space.
        if (item?.content?.subTitle?.isNotEmpty() == true) {
            view.desc.visibility = View.VISIBLE
            view.desc.text = item?.content?.subTitle
        } else {
            view.desc.visibility = View.GONE
        }
        // A null item, content or type becomes -1, and any unlisted type, such as 8, gets the
        // generic app icon.
        val iconRes = when (item?.content?.type ?: -1) {
            1 -> R.mipmap.ic_class_detail_dictation
            2 -> R.mipmap.ic_class_detail_arithmetic
            3 -> R.mipmap.ic_class_detail_word
            4 -> R.mipmap.ic_class_detail_listening
            5 -> R.mipmap.ic_class_detail_speaking
            6 -> R.mipmap.ic_class_detail_exercise
            7 -> R.mipmap.ic_class_detail_exam
            9 -> R.mipmap.ic_class_detail_calligraphy
            10 -> R.mipmap.ic_class_detail_character
            else -> R.mipmap.ic_app_new
        }
        view.icon.setImageResource(iconRes)

        // Views are recycled, so each branch sets visibility itself; the return statements leave
        // bindContentItem early, so nothing after this when runs for unfinished content.
        when (item?.content?.type ?: -1) {
            1, 3, 10 -> {   //听写 单词 汉语字词句
                view.star.visibility = View.GONE
                view.examScore.visibility = View.GONE
                // Only a score of exactly 100 shows the done mark for these types; any other
                // score, null included, shows the gray arrow.
                if (item?.content?.score == 100) {
                    view.arrow.setImageResource(R.mipmap.ic_subject_class_done_blue)
                } else {
                    view.arrow.setImageResource(R.mipmap.ic_subject_class_arrow_gray)
                }
            }
            2, 4, 6, 9 -> {     // 计算闯关 听音闯关 课后练习 硬笔书法
                if (item?.content?.score == -1) {     // 未完成
                    view.star.visibility = View.GONE
                    view.examScore.visibility = View.GONE
                    view.arrow.visibility = View.VISIBLE
                    return
                }
                // A null score is passed to ScoreCalculator as 0, and the level it returns sets
                // how many stars are lit.
                val level: Int = ScoreCalculator.getGradeLevel(item?.content?.score ?: 0)
                view.star.setLightStars(level)
                view.star.visibility = View.VISIBLE
                view.examScore.visibility = View.GONE
                view.arrow.visibility = View.GONE
            }
            5 -> {      //说说课文
                if (item?.content?.score == -1) {     // 未完成
                    view.star.visibility = View.GONE
                    view.examScore.visibility = View.GONE
                    view.arrow.visibility = View.VISIBLE
                    return
                }
                // This type uses a different ScoreCalculator method than the types above, so the
                // same score can light a different number of stars.
                val level: Int = ScoreCalculator.getStarRating(item?.content?.score ?: 0)
                view.star.setLightStars(level)
                view.star.visibility = View.VISIBLE
                view.examScore.visibility = View.GONE
                view.arrow.visibility = View.GONE
            }
            7 -> {      //月考测验
                if (item?.content?.score == -1) {     // 未完成
                    view.examScore.visibility = View.GONE
                    view.star.visibility = View.GONE
                    view.arrow.visibility = View.VISIBLE
                    return
                }
                val score: Int = item?.content?.score ?: 0
                val span = SpannableString(score.toString() + "分")
                // The end index is the digit count, so for a score of 85 the text is "85分",
                // indices 0 to 2 (the digits) are drawn 1.6 times larger and the unit character
                // keeps its normal size.
                val indexRightBound = score.toString().length
                // 设置超大号字体
                span.setSpan(RelativeSizeSpan(1.6f), 0, indexRightBound, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                view.examScore.text = span
                view.examScore.visibility = View.VISIBLE
                view.star.visibility = View.GONE
                view.arrow.visibility = View.GONE
            }
            else -> {}  // NOP
        }
    }

    private fun bindVideos(view: View, item: SubjectClassContentWrapper?) {
        // Rows with no video list return here without touching the nested list.
        val videos = item?.videos ?: return
        view.videosRv.layoutManager = LinearLayoutManager(view.context)
        val adapter = SubjectClassVideoAdapter(videos)
        // The click listener keeps references to both adapters so a tapped video can be forwarded
        // to this adapter's listener.
        adapter.onItemClickListener = VideoItemClickListener(adapter, this, view)
        view.videosRv.adapter = adapter
        // Turning off nested scrolling lets the outer list do all the scrolling for this embedded
        // list.
        view.videosRv.isNestedScrollingEnabled = false
    }

    // Receives the content item of a tapped video, along with its videolocked flag passed as a
    // separate argument.
    interface ContentClickListener {
        fun onContentClick(videoLocked: Boolean, content: SubjectClassContentBean.Content)
    }

    class VideoItemClickListener(
        val videoAdapter: SubjectClassVideoAdapter,
        val subjectAdapter: SubjectClassAdapter,
        val anchorView: View
    ) : BaseQuickAdapter.OnItemClickListener {

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            // Clicks whose position yields no video item are ignored, and nothing is reported when
            // the outer adapter has no listener.
            val content = videoAdapter.getItem(position) ?: return
            subjectAdapter.listener?.onContentClick(content.videolocked, content)
        }
    }
}
