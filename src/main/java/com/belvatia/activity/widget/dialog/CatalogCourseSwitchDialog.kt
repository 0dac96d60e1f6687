/*
 * Shows a bottom dialog listing the courses a user can switch to, loads them from CourseRepository
 * for the given courseMixId, and reports the confirmed choice through a parcelable Callback.
 * initView reads courseMixId and the callback from the arguments, hands the id to the adapter,
 * wires the clicks and starts the load; rows appear once the coroutine replaces the adapter data.
 * The dialog and CatalogCourseSwitchAdapter share the selection through the adapter's
 * selectedPosition. That value is seeded during binding from the row matching courseMixId and
 * changed by taps on unlocked rows. Confirming compares the selected row's courseMixId with the
 * original one to decide whether to track and call back.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.course.CourseSwitchInfoBean
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.extensions.createDeformer
import com.belvatia.activity.extensions.draw
import com.belvatia.activity.extensions.setRadiusColor
import com.belvatia.activity.extensions.setRectRadius
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.mainScope
import com.belvatia.activity.showToast
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.xxb.composition.R as CompositionR
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The arguments are expected to carry courseMixId and callback under the companion keys. Without
 * arguments initView wires nothing, and only the show event is tracked.
 */
class CatalogCourseSwitchDialog : XXBBaseBottomDialog() {

    companion object {

        private const val COURSE_MIX_ID_PARAMS = "courseMixId"

        private const val CALLBACK_PARAMS = "callback"
    }

    private var courseMixId: String? = null

    /**
     * The adapter is built while courseMixId is still null, so its selected id is supplied later
     * through setCourseMixId in initView; this one instance serves clicks, confirm and data
     * replacement.
     */
    private val adapter: CatalogCourseSwitchAdapter = CatalogCourseSwitchAdapter(mutableListOf(), courseMixId)

    override fun getLayoutId() = CompositionR.layout.dialog_catalog_course_switch

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Without arguments no views are wired and no data is loaded, but the show event at the
        // end is tracked either way.
        if (arguments != null) {
            // Rounds only the top two corners by 16dp and fills them white.
            requireView().findViewById<ConstraintLayout>(R.id.catalog_course_switch_cl).createDeformer().apply {
                setRectRadius(16.dpToPx(), 16.dpToPx(), 0f, 0f)
                setRadiusColor("#FFFFFF")
                draw()
            }
            courseMixId = requireArguments().getString(COURSE_MIX_ID_PARAMS)
            adapter.setCourseMixId(courseMixId)
            // as? yields null when the entry is missing or is not a Callback; confirm then still
            // tracks and dismisses but calls nothing.
            val callback = requireArguments().getParcelable<Parcelable>(CALLBACK_PARAMS) as? Callback
            requireView().findViewById<RecyclerView>(R.id.catalog_course_switch_list_rlv).apply {
                layoutManager = LinearLayoutManager(this@CatalogCourseSwitchDialog.context)
                adapter = this@CatalogCourseSwitchDialog.adapter
            }
            // Locked rows cannot be selected; tapping one shows its unlockedTime text instead.
            adapter.setOnItemClickListener { _, _, position ->  // 更换教辅
                val switchCourse = adapter.data[position]
                if (!switchCourse.locked) {
                    adapter.setSelectedPosition(position)
                } else {
                    activity?.showToast(switchCourse.unlockedTime)
                }
            }
            requireView().findViewById<CommonShapeButton>(R.id.catalog_course_switch_confirm_csb)
                .setOnClickListener {
                    // -1 means no row was tapped and no bound row matched courseMixId.
                    if (adapter.getSelectedPosition() != -1) {
                        val switchCourse = adapter.data[adapter.getSelectedPosition()]
                        if (switchCourse.courseMixId == courseMixId) {
                            // 和之前相同,不做操作
                            dismissAllowingStateLoss()
                            return@setOnClickListener
                        }
                        /**
                         * 更换教辅接口
                         */
                        val json = JSONObject()
                        json.put("course_id", switchCourse.courseId)
                        json.put("course_mix_id", switchCourse.courseMixId)
                        SensorsTracker.track("a_click_adjust_course_switch_book_dialog_confirm_btn", json)
                        // Tracking fires before the callback, and every branch of this listener
                        // ends in dismissal.
                        callback?.onCourseSwitched(switchCourse)
                    } else {
                        activity?.showToast("无效的课程")
                    }
                    dismissAllowingStateLoss()
                }

            // Loading starts after the listeners are set, so rows are clickable as soon as they
            // arrive.
            getSwitchCourseInfo(courseMixId)
            requireView().findViewById<ImageView>(R.id.catalog_course_switch_close_iv)
                .setOnClickListener {
                    SensorsTracker.track("a_click_adjust_course_switch_book_dialog_close_btn")
                    dismissAllowingStateLoss()
                }
        }
        SensorsTracker.track("a_show_adjust_course_switch_book_dialog")
    }

    private fun getSwitchCourseInfo(courseMixId: String?) {
        // 获取切换教辅的信息
        activity?.mainScope()?.launch {
            val courseRepository = CourseRepository.instance
            val res = courseRepository.getCourseSwitchInfo(courseMixId)
            (view ?: return@launch).findViewById<ProgressBar>(R.id.catalog_course_switch_loading_pb).visibility = View.GONE
            if (res.isSuccess()) {
                // replaceData rebinds the rows, and that binding seeds selectedPosition from the
                // row whose courseMixId matches the original.
                res.value?.let { adapter.replaceData(it.data.courseList) }
            }
            res.exception
        }
    }

    /**
     * Parceling writes only the marker int 1, and createFromParcel builds a plain Callback for any
     * non-zero marker. A subclass's onCourseSwitched override is therefore not kept through a
     * parcel round trip.
     */
    open class Callback : Parcelable {

        companion object CREATOR : Parcelable.Creator<Callback> {
            override fun createFromParcel(parcel: Parcel): Callback? {
                return if (parcel.readInt() != 0) Callback()
                else null
            }

            override fun newArray(size: Int): Array<Callback?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // 写入非空标记,反序列化时据此创建实例
            parcel.writeInt(1)
        }

        /**
         * 切换教辅的回调函数
         */
        open fun onCourseSwitched(item: CourseSwitchInfoBean.SwitchCourse) {
        }
    }

    /**
     * selectedPosition starts at -1. It is set either by setSelectedPosition or, lazily in
     * convert, for the row matching selectedCourseMixId.
     */
    class CatalogCourseSwitchAdapter(listData: MutableList<CourseSwitchInfoBean.SwitchCourse>, private var selectedCourseMixId: String?) : BaseQuickAdapter<CourseSwitchInfoBean.SwitchCourse, BaseViewHolder>(CompositionR.layout.layout_catalog_switch_item, listData) {

        private var selectedPosition = -1

        fun setCourseMixId(courseMixId: String?) {
            this.selectedCourseMixId = courseMixId
        }

        /**
         * Redraws only the old and new rows. For example, moving from 2 to 5 rebinds rows 2 and 5
         * so their backgrounds swap, and repeating the current position does nothing.
         */
        fun setSelectedPosition(selectedPosition: Int) {
            if (selectedPosition == this.selectedPosition) {
                return
            }
            val preSelectedPosition = this.selectedPosition
            this.selectedPosition = selectedPosition
            notifyItemChanged(preSelectedPosition)
            notifyItemChanged(selectedPosition)
        }

        fun getSelectedPosition(): Int {
            return selectedPosition
        }

        override fun convert(helper: BaseViewHolder, course: CourseSwitchInfoBean.SwitchCourse?) {
            helper.itemView.apply {
                if (course != null) {
                    XXBImageLoader.instance.displayImage(mContext, course.courseCover, findViewById<RoundedImageView>(R.id.catalog_switch_course_cover))
                    findViewById<TextView>(R.id.catalog_switch_course_title_tv).text = course.courseTitle
                    findViewById<TextView>(R.id.catalog_switch_course_edition_tv).text = course.edition
                    findViewById<TextView>(R.id.catalog_switch_course_grade_tv).text = course.grade
                    // Both branches set the mask and lock visibility because recycled row views
                    // keep state from their previous item.
                    if (course.locked) {
                        findViewById<RoundedImageView>(R.id.catalog_switch_course_cover_mask_rlv).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.catalog_switch_course_lock_iv).visibility = View.VISIBLE
                    } else {
                        findViewById<RoundedImageView>(R.id.catalog_switch_course_cover_mask_rlv).visibility = View.GONE
                        findViewById<ImageView>(R.id.catalog_switch_course_lock_iv).visibility = View.GONE
                    }

                    // A local helper, so every shown tag gets its text, both colors and visibility
                    // set together.
                    fun showTagHint(textColor: Int, hint: String, fillColor: Int) {
                        findViewById<CommonShapeButton>(R.id.catalog_switch_course_tag_hint_csb).apply {
                            text = hint
                            setTextColor(ContextCompat.getColor(mContext, textColor))
                            setFillColor(ContextCompat.getColor(mContext, fillColor))
                            visibility = View.VISIBLE
                        }
                    }
                    // Seeds the initial selection only while nothing is selected, from the first
                    // bound row matching selectedCourseMixId. Because this depends on binding, a
                    // matching row that is never bound leaves the selection at -1.
                    if (selectedPosition == -1 && course.courseMixId == selectedCourseMixId) {
                        selectedPosition = helper.adapterPosition
                    }
                    // Tag priority: a locked row shows its unlock time; otherwise current wins
                    // over recommended, and with neither flag the tag is hidden.
                    if (course.locked) {
                        showTagHint(CompositionR.color.white, course.unlockedTime, CompositionR.color.black_70)
                    } else {
                        findViewById<CommonShapeButton>(R.id.catalog_switch_course_tag_hint_csb).apply {
                            if (course.isCurrent) {
                                showTagHint(CompositionR.color.blue_3b, "当前", CompositionR.color.blue_3b_10)
                            } else if (course.recommend) {
                                showTagHint(CompositionR.color.white, "推荐", CompositionR.color.red_ff)
                            } else {
                                visibility = View.GONE
                            }
                        }
                    }
                    // Compares against the adapter position, so a row seeded just above is also
                    // drawn as selected.
                    if (selectedPosition != helper.adapterPosition) {
                        findViewById<ConstraintLayout>(R.id.catalog_switch_course_item_cl)
                                .setBackgroundResource(CompositionR.drawable.bg_gray_f6_12dp)
                    } else {
                        findViewById<ConstraintLayout>(R.id.catalog_switch_course_item_cl)
                                .setBackgroundResource(CompositionR.drawable.bg_catalog_switch_course_select_item)
                    }
                }
            }
        }
    }
}
