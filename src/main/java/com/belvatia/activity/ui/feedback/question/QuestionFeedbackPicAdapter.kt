/*
 * Renders the attached feedback photos as a horizontal strip with two view types: type 0 is a
 * photo with a delete button and an upload progress bar, and type 1 is the add tile. PicItem takes
 * its type from whether picData is null. Its equality covers both picData and uploading, so two
 * items with the same photo differ when only the upload flag differs. Deletion is not applied
 * here; the row position is handed to OnDeleteListener.
 */
package com.belvatia.activity.ui.feedback.question

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.data.model.common.QuestionFeedbackPic
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_question_feedback_pic_item.view.*

class QuestionFeedbackPicAdapter(list: MutableList<PicItem>, private val deleteListener: OnDeleteListener) :
        BaseMultiItemQuickAdapter<QuestionFeedbackPicAdapter.PicItem, BaseViewHolder>(list) {

    init {
        addItemType(0, R.layout.layout_question_feedback_pic_item)
        addItemType(1, R.layout.layout_question_feedback_pic_add_item)
    }

    override fun convert(helper: BaseViewHolder, item: PicItem?) {
        helper.itemView.let {
            // Type 1 rows need no binding; the add tile's tap is handled by the activity's item
            // listener.
            if (item != null && item.itemType == 0) {
                it.feedback_delete_pic_iv.setSafeOnClickListener {
                    // adapterPosition is read at click time rather than bind time, so it follows
                    // later inserts and removals; it can be NO_POSITION (-1) while the row is
                    // being removed.
                    deleteListener.onDelete(helper.adapterPosition)
                }
                item.picData?.also { data ->
                    XXBImageLoader.instance.displayImage(it.context, data.localPath,
                            it.feedback_pic_iv)
                }
                // Both branches set visibility because view holders are recycled.
                if (item.uploading) {
                    it.feedback_pic_upload_pb.visibility = View.VISIBLE
                } else {
                    it.feedback_pic_upload_pb.visibility = View.GONE
                }
            }
        }
    }

    class PicItem(val picData: QuestionFeedbackPic.Data?, var uploading: Boolean) : MultiItemEntity {
        override fun getItemType(): Int = if (picData == null) 1 else 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is PicItem && picData == other.picData && uploading == other.uploading
        }

        /**
         * A picData hash of 10 gives 311 while uploading and 310 when not.
         */
        override fun hashCode(): Int = (picData?.hashCode() ?: 0) * 31 + (if (uploading) 1 else 0)

        override fun toString(): String = "Item(pic=$picData, uploading=$uploading)"
    }

    interface OnDeleteListener {
        fun onDelete(position: Int)
    }
}
