/*
 * Shows attached feedback pictures in two row kinds: a picture row, or an add tile for an Item
 * whose pic is null. Each Item reports its kind through getItemType, which selects the layout
 * registered in init. convert binds only picture rows, loading the thumbnail from the local path,
 * showing a spinner from the uploading flag and wiring a delete button that reports the row
 * position to DeleteListener. Add tiles are shown as their layout stands.
 */
package com.belvatia.activity.ui.feedback

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.R
import com.belvatia.activity.data.model.common.QuestionFeedbackPic
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.image.XXBImageLoader
import com.makeramen.roundedimageview.RoundedImageView

class XXBFeedbackPicAdapter(list: MutableList<Item?>, private val deleteListener: DeleteListener): BaseMultiItemQuickAdapter<XXBFeedbackPicAdapter.Item?, BaseViewHolder>(list) {
    override fun convert(helper: BaseViewHolder, item: Item?) {
        helper.also {
            val itemView = it.itemView
            when (item?.itemType) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.feedback_delete_pic_iv).setSafeOnClickListener {
                        // The position is read at click time, so it stays current even if earlier
                        // rows were removed after this row was bound.
                        deleteListener.onDelete(helper.adapterPosition)
                    }
                    item.pic?.also {
                        XXBImageLoader.instance.displayImage(itemView.context, it.localPath, itemView.findViewById<RoundedImageView>(R.id.feedback_pic_iv))
                    }
                    // The spinner follows the uploading flag each time the row is bound.
                    if (item.isUploading()) {
                        itemView.findViewById<ProgressBar>(R.id.feedback_pic_upload_pb).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ProgressBar>(R.id.feedback_pic_upload_pb).visibility = View.GONE
                    }
                }
            }
        }
    }

    init {
        // Type 0 is a picture row and type 1 is the add tile, and these numbers must match
        // getItemType.
        addItemType(0, com.belvatia.xxb.composition.R.layout.layout_xxb_feedback_pic_item)
        addItemType(1, com.belvatia.xxb.composition.R.layout.layout_xxb_feedback_pic_add_item)
    }

    /**
     * As a data class, equality includes uploading, so the same picture with a different flag
     * compares unequal.
     */
    data class Item(
        val pic: QuestionFeedbackPic.Data?,
        private var uploading: Boolean
    ) : MultiItemEntity {
        override fun getItemType(): Int {
            if (pic == null) {
                return 1
            }
            return 0
        }

        fun isUploading(): Boolean {
            return uploading
        }

        /**
         * Changing the flag does not redraw the row, and the spinner updates only when convert
         * runs again.
         */
        fun setUploading(uploading: Boolean) {
            this.uploading = uploading
        }


    }

    interface DeleteListener{
        fun onDelete(position: Int)
    }
}
