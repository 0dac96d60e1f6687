/*
 * Binds a list of subject entries as two row kinds, unit headers for type 1 and class rows for
 * type 0. During binding it shapes the rows into one white card with a rounded top and extra
 * bottom padding. It also badges a class row marked latest or recommended and records that row's
 * position. Once that row is laid out, its view goes to callToMove and an exposure event is
 * reported. isLatestPosition and isRecommendNear read the recorded positions, and callToMove must
 * be assigned before any badged row binds.
 */
package com.belvatia.activity.ui.subject

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

class SubjectMainAdapter(list: List<SubjectClassWrapper>) : BaseMultiItemQuickAdapter<SubjectClassWrapper, BaseViewHolder>(list) {
    /**
     * -1 means no such row has been bound yet; neither position is ever reset, so each holds the
     * last matching row bound.
     */
    private var latestPosition = -1
    private var recommendPosition = -1

    // Called with the item view of the latest or recommended class once it is laid out
    lateinit var callToMove: (View) -> Unit

    init {
        addItemType(1, R.layout.layout_subject_unit_item)
        addItemType(0, R.layout.layout_subject_class_item)
    }

    /**
     * True only for the exact position where a latest row was last bound.
     */
    fun isLatestPosition(position: Int): Boolean {
        return if (latestPosition != -1) {
            latestPosition == position
        } else false
    }

    /**
     * Covers two rows either side, so a recommendPosition of 10 returns true for positions 8
     * through 12.
     */
    fun isRecommendNear(position: Int): Boolean {
        if (recommendPosition != -1) {
            return Math.abs(recommendPosition - position) < 3
        }
        return false
    }

    override fun convert(helper: BaseViewHolder, item: SubjectClassWrapper?) {
        helper.itemView.let {
            // The first row gets a rounded top and 20dp top padding, and the last row gets 15dp
            // bottom padding.
            if (helper.adapterPosition == 0) {
                it.setBackgroundResource(R.drawable.bg_white_top_round_10dp)
                it.setPadding(it.paddingLeft, DimensionUtils.dpToPx(20f), it.paddingRight, 0)
            } else {
                it.setBackgroundColor(Color.WHITE)
                if (helper.adapterPosition == data.size - 1) {
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, DimensionUtils.dpToPx(15f))
                } else {
                    // Middle rows reset bottom padding to 0 because a recycled view keeps the
                    // padding set for its earlier position.
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
                }
            }
        }
        when (helper.itemViewType) {
            1 -> {
                helper.itemView.findViewById<TextView>(id.unitTitle).text = item?.unit
            }
            0 -> {
                helper.itemView.findViewById<TextView>(id.classTitle).text = item?.clazz
                if (item != null) {
                    // Hides the badge first so a recycled view does not keep the badge of a
                    // previous item.
                    helper.itemView.findViewById<ImageView>(id.classImg).visibility = View.GONE
                    // latestRecord wins over isRecommend when both are set.
                    if (item.latestRecord) {
                        helper.itemView.findViewById<ImageView>(id.classImg).visibility = View.VISIBLE
                        helper.itemView.findViewById<ImageView>(id.classImg).setImageResource(R.mipmap.ic_subject_class_item_last)
                        latestPosition = helper.adapterPosition
                        // post waits until the view is laid out, and an unassigned lateinit
                        // callToMove throws here.
                        helper.itemView.post { callToMove.invoke(helper.itemView) }
                        // Reported on every bind, so scrolling the row back into view reports it
                        // again.
                        CommonRepository.instance.reportEvent("O_E_LearnHereExposure")
                    } else if (item.isRecommend) {
                        helper.itemView.findViewById<ImageView>(id.classImg).visibility = View.VISIBLE
                        helper.itemView.findViewById<ImageView>(id.classImg).setImageResource(R.mipmap.ic_subject_class_item_like)
                        recommendPosition = helper.adapterPosition
                        helper.itemView.post { callToMove.invoke(helper.itemView) }
                        CommonRepository.instance.reportEvent("O_E_WantLearnExposure")
                    }
                }
                val leftDrawable = ContextCompat.getDrawable(helper.itemView.context, R.drawable.ic_subject_class_indicator)
                leftDrawable?.setBounds(0, 0, leftDrawable.minimumWidth, leftDrawable.minimumHeight)
                // finishType 1 gives the blue done icon, 2 the yellow one, and any other value or
                // a null item the gray arrow.
                val rightDrawable = when(item?.finishType) {
                    1 -> ContextCompat.getDrawable(helper.itemView.context, R.mipmap.ic_subject_class_done_blue)
                    2 -> ContextCompat.getDrawable(helper.itemView.context, R.mipmap.ic_subject_class_done_yellow)
                    else -> ContextCompat.getDrawable(helper.itemView.context, R.mipmap.ic_subject_class_arrow_gray)
                }
                rightDrawable?.let {
                    // Bounds are needed because setCompoundDrawables draws drawables at their set
                    // bounds.
                    it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                    helper.itemView.findViewById<TextView>(id.classTitle).setCompoundDrawables(leftDrawable, null, rightDrawable, null)
                }
            }
        }
    }
}
