/*
 * Bottom dialog for picking one edition per subject from the list passed in arguments under
 * "list". The outer adapter draws one row per subject with a three-column grid of editions. Each
 * grid's EditionAdapter reports its highlighted edition, which the outer adapter stores in
 * selectedEditions keyed by subjectId and exposes through getSelectedEditions. Confirming calls
 * confirmListener and then dismisses; tapping outside the content also dismisses.
 */
package com.belvatia.activity.widget.popup

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.CourseEditionBean
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.widget.dialog.XXBBaseBottomDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_popup_course_deition_child_item.view.*
import kotlinx.android.synthetic.main.layout_popup_course_deition_item.view.*
import kotlinx.android.synthetic.main.popup_course_edition.*

class CourseEditionPopup : XXBBaseBottomDialog() {

    lateinit var adapter: CourseEditionAdapter

    var confirmListener: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.popup_course_edition

    private var editionList: List<CourseEditionBean.Data>? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        editionList = arguments?.getParcelableArrayList<CourseEditionBean.Data>("list")
        // On a null or empty list this returns before adapter is assigned or any listener is
        // attached.
        if (editionList.isNullOrEmpty()) return
        popup_course_edition_rlv.layoutManager = LinearLayoutManager(context)

        adapter = CourseEditionAdapter(editionList!!)
        popup_course_edition_rlv.adapter = adapter

        popup_course_confirm_bt.setOnClickListener {
            confirmListener?.invoke()
            dismiss()
        }

        popup_content_other.setOnClickListener {
            dismiss()
        }
        popup_content_cl.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class CourseEditionAdapter(private val list: List<CourseEditionBean.Data>): BaseQuickAdapter<CourseEditionBean.Data, BaseViewHolder>(R.layout.layout_popup_course_deition_item, list) {
        /**
         * The capacity list.size / 0.75 + 1 fits one entry per subject under the default 0.75 load
         * factor; for 4 subjects it is (5.33 + 1).toInt() = 6.
         */
        private var selectedEditions: HashMap<Int, CourseEditionBean.Edition> = HashMap((list.size / 0.75 + 1).toInt())

        fun getSelectedEditions() = selectedEditions


        override fun convert(helper: BaseViewHolder, item: CourseEditionBean.Data?) {
            helper.itemView.apply {
                if (item == null) return
                course_edition_child_title.text = item.subjectName
                course_edition_child_title.visibility = if (!item.hideTitle) View.VISIBLE else View.GONE
                course_edition_child_rlv.layoutManager = GridLayoutManager(context, 3)
                // A fresh EditionAdapter is built on each bind and seeded with item.selectIndex;
                // its listener stores the choice under this subject's id, replacing any earlier
                // one.
                val adapter = EditionAdapter(item.editionList).apply {
                    selectedIndex = item.selectIndex
                    selectListener = {
                        selectedEditions[item.subjectId] = it
                    }
                }
                course_edition_child_rlv.adapter = adapter
            }
        }

    }

    class EditionAdapter(list: List<CourseEditionBean.Edition>): BaseQuickAdapter<CourseEditionBean.Edition, BaseViewHolder>(R.layout.layout_popup_course_deition_child_item, list) {

        var selectedIndex = 0

        var selectListener: ((edition: CourseEditionBean.Edition) -> Unit) = {}

        override fun convert(helper: BaseViewHolder, item: CourseEditionBean.Edition?) {
            helper.itemView.apply {
                if (item == null) return
                popup_course_edition_tv.text = item.editionName

                // Binding the selected row is what reports the choice, so the initial selectIndex
                // is recorded when that row is first bound, and a new choice is recorded only once
                // notifyItemChanged rebinds its row.
                popup_course_edition_tv.isSelected = helper.adapterPosition == selectedIndex
                if (popup_course_edition_tv.isSelected) {
                    selectListener.invoke(item)
                }
                setOnClickListener {
                    // Tapping the current choice does nothing; otherwise both the old and new rows
                    // are rebound, which moves the highlight and fires the listener for the new
                    // edition.
                    if (!popup_course_edition_tv.isSelected) {
                        val lastIndex = selectedIndex
                        selectedIndex = helper.adapterPosition
                        notifyItemChanged(lastIndex)
                        notifyItemChanged(selectedIndex)
                    }
                }
            }
        }

    }
}
