/*
 * Shows a feedback screen with a text field, a post button, a help button and a three-column grid
 * of fixed feedback categories. onCreate sets both titles and then calls initView, which connects
 * the field's length callback to the post button and binds the category list to the grid.
 */
package com.belvatia.activity.ui.speaking.feedback

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_speaking_feedback.*

/**
 * 口语问题反馈页
 */
class SpeakingFeedbackActivity : BaseActivity() {

    // The four labels appear in list order, filling the three-column grid row by row, so the
    // fourth wraps onto a second row.
    private val feedbackTypes = listOf("口语发音错误", "评分过高", "评分过低", "其他")

    override fun provideLayout(): Int = R.layout.activity_speaking_feedback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "口语问题反馈页"
        setToolbarTitle("问题反馈")
        initView()
    }

    override fun enableToolbar(): Boolean = false


    private fun initView() {
        // The callback's Boolean goes straight to the post button, so the button's enabled state
        // follows whatever the text field reports.
        speaking_feedback_et.lengthChangeBack = { isEnabled ->
            speaking_feedback_post.isEnabled = isEnabled
        }
        speaking_feedback_post.setOnClickListener {

        }
        speaking_feedback_help.setOnClickListener {

        }

        speaking_feedback_rlv.layoutManager = GridLayoutManager(this, 3)

        speaking_feedback_rlv.adapter = FeedbackTypeAdapter(feedbackTypes)
    }

    class FeedbackTypeAdapter(data: List<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.layout_admissions_member_item,
            data
        ) {
        /**
         * The cast requires the item layout's root view to be a TextView; any other root throws
         * ClassCastException when a row is bound.
         */
        override fun convert(helper: BaseViewHolder, item: String?) {
            (helper.itemView as TextView).text = item
        }
    }

}
