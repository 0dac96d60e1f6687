/*
 * Renders each video inside the grouped video row, showing a rounded cover, the item's subtitle as
 * its name, and a state icon. Its items are the type 8 contents that requestContent collects into
 * one wrapper.
 */
package com.belvatia.activity.ui.subject.clazz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.SubjectClassContentBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_subject_class_content_video.view.*

class SubjectClassVideoAdapter(contents:List<SubjectClassContentBean.Content>) : BaseQuickAdapter<SubjectClassContentBean.Content,BaseViewHolder>(R.layout.layout_subject_class_content_video,contents) {
    override fun convert(helper: BaseViewHolder, item: SubjectClassContentBean.Content?) {
        with(helper.itemView){
            XXBImageLoader.instance.displayRoundImage(context,item?.videoCover,videoImage,5f)
            videoName.text = item?.subTitle
            item?.let {
                // Any score other than -1 shows the done icon, so a video scored below 100 still
                // looks done here. A null item leaves the icon unchanged.
                if(it.score != -1){
                    play.setImageResource(R.mipmap.ic_video_common_done)
                }else play.setImageResource(R.mipmap.ic_video_common_play)
            }
        }
    }
}
