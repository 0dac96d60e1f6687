/*
 * Fills each device row with the service's name, and shows the progress bar only while that
 * device's binding flag is true.
 */
package com.belvatia.activity.lelink

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_video_lelink_device_item.view.*

class LelinkDeviceAdapter(list: MutableList<LelinkDevice>) : BaseQuickAdapter<LelinkDevice, BaseViewHolder>(R.layout.layout_video_lelink_device_item, list) {
    override fun convert(helper: BaseViewHolder, item: LelinkDevice?) {
        val v = helper.itemView
        // A null item leaves the recycled row showing whatever it showed before.
        item?.let { item ->
            v.lelink_device_name_tv.text = item.device.name
            v.lelink_device_link_pb.visibility = if (item.binding) View.VISIBLE else View.GONE
        }
    }
}
