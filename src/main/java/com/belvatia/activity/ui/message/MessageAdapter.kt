/*
 * Binds MessageBean.Message items into rows through BaseQuickAdapter and keeps their read and
 * end-of-list flags in step with the screen. convert derives row content, link elements and the
 * unread dot from each message's fields, while the mark and append methods change the backing list
 * and then notify the RecyclerView. A click on a linked message records a tracking event, passes
 * its id and position to the supplied callback if it is unread, and then tries to open the
 * message's app path.
 */
package com.belvatia.activity.ui.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R as ActivityR
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.mine.MessageBean
import com.belvatia.activity.extensions.autoGoneWhenNullOrEmpty
import com.belvatia.activity.extensions.loadWithAutoVisibility
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.widget.RoundImageView
import com.belvatia.xxb.composition.R
import com.makeramen.roundedimageview.RoundedImageView
import org.json.JSONObject

class MessageAdapter(private val list: ArrayList<MessageBean.Message>) :
    BaseQuickAdapter<MessageBean.Message, BaseViewHolder>(R.layout.layout_message_item, list) {

    override fun convert(helper: BaseViewHolder, item: MessageBean.Message?) {
        val view = helper.itemView
        item?.let {
            view.findViewById<TextView>(ActivityR.id.message_title).autoGoneWhenNullOrEmpty(it.title)
            view.findViewById<TextView>(ActivityR.id.message_content_tv).autoGoneWhenNullOrEmpty(it.content)
            view.findViewById<TextView>(ActivityR.id.message_date_tv).text = it.createTime
            view.findViewById<TextView>(ActivityR.id.message_link_text_tv).text = it.redirectTitle

            // A guideType of 0 means the row has no link, so the link text, divider and dot are
            // hidden.
            val isShown = it.guideType != 0
            val visible = if (isShown) View.VISIBLE else View.GONE
            view.findViewById<TextView>(ActivityR.id.message_link_text_tv).visibility = visible
            view.findViewById<View>(ActivityR.id.message_line).visibility = visible
            view.findViewById<ImageView>(ActivityR.id.message_point_iv).visibility = visible

            XXBImageLoader.instance.displayCircleImage(
                mContext,
                it.portrait,
                view.findViewById<RoundedImageView>(ActivityR.id.message_image),
                R.drawable.ic_message_snow_leopard
            )

            // This runs after the guideType rule above, so the dot's final visibility depends only
            // on isRead.
            view.findViewById<ImageView>(ActivityR.id.message_point_iv).visibility =
                    if (it.isRead) View.GONE else View.VISIBLE

            view.findViewById<RoundImageView>(ActivityR.id.message_images_iv).loadWithAutoVisibility(it.ImgUrl)

            view.findViewById<TextView>(ActivityR.id.message_no_more_tv).visibility = if (it.isNoMoreShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * A null path shows an error toast; a path whose activity is inactive shows an ended notice
     * instead of routing.
     */
    private fun openAppPath(path: String?, active: Boolean) {
        if (path != null) {
            if (active) {
                JumpUtils.route(mContext as? BaseActivity, path)
            } else {
                showToast(mContext, "活动已结束")
            }
        } else {
            showToast(mContext, "跳转出错了～")
        }
    }

    /**
     * Changes every message in place and redraws all rows, since each row's dot may change.
     */
    fun markAllRead() {
        for (message in data) {
            message.isRead = true
        }
        notifyDataSetChanged()
    }

    /**
     * The position must index the backing list; only that row is redrawn.
     */
    fun markRead(position: Int) {
        list[position].isRead = true
        notifyItemChanged(position)
    }

    /**
     * The caller must ensure the list is non-empty; otherwise size - 1 is -1 and indexing fails.
     */
    fun markLastNoMoreShown() {
        list[list.size - 1].isNoMoreShow = true
        notifyItemChanged(list.size - 1)
    }

    fun setItemClickCallback(callback: (String, Int) -> Unit) {
        this.setOnItemClickListener { _, _, position ->
            val message = getItem(position) ?: return@setOnItemClickListener
            // Rows without a link ignore clicks entirely, with no tracking and no read update.
            if (message.guideType == 0) return@setOnItemClickListener

            val json = JSONObject().apply {
                put("message_id", message.messageScheduleId.toString())
            }
            SensorsTracker.track("a_click_message_notice", json)

            // Already-read messages skip the callback, so no status request is sent twice for one
            // message.
            if (message.isRead.not()) {
                callback.invoke(message.id.toString(), position)
            }

            openAppPath(message.appPath, message.isActive)
        }
    }

    /**
     * New items go into the same list the adapter displays, and then every row is redrawn.
     */
    fun appendMessages(more: List<MessageBean.Message>) {
        list.addAll(more)
        notifyDataSetChanged()
    }

}
