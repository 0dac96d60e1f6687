/*
 * Binds explain-video items to list rows by loading each video's cover into the row's rounded
 * image view.
 */
package com.belvatia.activity.widget.analysis

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.image.XXBImageLoader
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 同类型视频讲解列表的适配器
 */
class VideoExplainListAdapter protected constructor() : BaseQuickAdapter<SubjectExerciseBean.ExplainVideo, BaseViewHolder>(0)  {
    /**
     * A null item leaves the row as it is, so a reused row keeps the cover it showed before.
     */
    override fun convert(helper: BaseViewHolder, video: SubjectExerciseBean.ExplainVideo?) {
        helper.itemView.let {
            video?.let { v ->
                val imageView = it.findViewById<RoundedImageView>(R.id.explain_video_cover_iv)
                // The load callback is empty, so the row does not react to the result of the load.
                XXBImageLoader.instance.displayImageWithCallback(it.context, v.cover, imageView) { }
            }
        }
    }
}
