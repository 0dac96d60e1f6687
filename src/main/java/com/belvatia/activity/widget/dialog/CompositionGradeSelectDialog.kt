/*
 * Shows a bottom sheet where the user picks a grade, a term and an edition from a three-column
 * grid, then reports the picks by name and by id. initView flattens gradeInfo into one item list
 * with a title row before each group. GradeSpanSizeLookup makes the title rows fill a whole row.
 * GradeAdapter keeps the current pick for each group and highlights the matching cells. Confirm
 * sends the picked names, and ids looked up by those names, to the listener set through
 * setListener, then dismisses.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.data.model.tools.CompositionGradeBean
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.widget.dialog.CompositionGradeSelectDialog.GradeAdapter.Item
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.dialog_composition_grade.*
import kotlinx.android.synthetic.main.layout_dialog_composition_grade_select_item.view.*
import kotlinx.android.synthetic.main.layout_dialog_grade_select_stage_from_bottom.view.*

class CompositionGradeSelectDialog(
    private val gradeInfo: CompositionGradeBean,
    private val gradeId: Int,
    private val termId: Int
) : XXBBaseBottomDialog() {

    companion object

    private var gradeName = GradeManager.getGradeName(gradeId)
    // Stays "上册" unless a term in termList has the id termId, in which case that term's name
    // becomes the initial term pick.
    private var termName = "上册"
    private val edition = "部编版"
    private var listener: OnGradeSelectedListener? = null
    // Kept in the same order as the list handed to the adapter, so a click position indexes
    // straight into it.
    private val items = ArrayList<Item>()

    @Suppress("UNCHECKED_CAST")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        //初始化选择
        val gradeTermBean = gradeInfo.data
        // Builds the flat list. With four grades and two terms the positions are: 0 title, 1–4
        // grades, 5 title, 6–7 terms, 8 title, 9 the single edition.
        items.add(Item(stage = "年级"))
        gradeTermBean.gradeList.forEach {
            items.add(Item(grade = it.name))
        }
        items.add(Item(stage = "上下册"))
        gradeTermBean.termList.forEach {
            if (termId == it.id) {
                termName = it.name
            }
            items.add(Item(grade = it.name, isTerm = true))
        }
        items.add(Item(stage = "版本"))
        items.add(Item(grade = edition, isEdition = true))
        grade_select_items_rv.layoutManager = GridLayoutManager(context, 3)
        val adapter = GradeAdapter(items.toMutableList(), gradeName, termName)
        val lookup = GradeSpanSizeLookup(adapter)
        adapter.setSpanSizeLookup(lookup)
        adapter.setOnItemClickListener { _, _, pos ->
            val item = items[pos]
            // 0: 可选项
            if (item?.itemType == 0) {
                // Clicks on title rows are ignored. An option replaces only the pick of its own
                // group, and the full rebind then clears the old highlight and draws the new one.
                when {
                    item.isTerm -> adapter.setSelectedTerm(item.grade)
                    item.isEdition -> adapter.setSelectedEdition(item.grade ?: edition)
                    else -> adapter.setSelectedGrade(item.grade)
                }
                adapter.notifyDataSetChanged()
            }
        }
        grade_select_items_rv.adapter = adapter
        grade_select_close_iv?.setOnClickListener {
            dismiss()
        }
        // Ids are resolved from the picked names at confirm time. With no listener set, the button
        // only dismisses.
        confirm_btn?.setSafeOnClickListener(View.OnClickListener {
            listener?.onSelected(
                adapter.getSelectedGrade(),
                adapter.getSelectedTerm(),
                resolveId(grade = adapter.getSelectedGrade()),
                resolveId(term = adapter.getSelectedTerm())
            )
            dismiss()
        })
    }

    // Returns the id of the first entry whose name equals grade, or else term. Grade wins when
    // both are passed, and the result is null when nothing matches or neither is passed.
    private fun resolveId(grade: String? = null, term: String? = null): Int? {
        val gradeTermBean = gradeInfo.data
        when {
            grade != null -> return gradeTermBean.gradeList.firstOrNull { it.name == grade }?.id
            term != null -> return gradeTermBean.termList.firstOrNull { it.name == term }?.id
            else -> return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_composition_grade
    }

    // Returns this so the call can be chained when the dialog is built. It must be called before
    // confirm is tapped for the picks to be delivered.
    fun setListener(listener: OnGradeSelectedListener): CompositionGradeSelectDialog {
        this.listener = listener
        return this
    }

    private class GradeSpanSizeLookup(private val adapter: GradeAdapter) :
        BaseQuickAdapter.SpanSizeLookup {
        override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
            // 标题项占满一行
            return when (adapter.getItemViewType(position)) {
                // Title rows take all three spans of the grid and options take one each, so every
                // group starts on a new row.
                1 -> 3
                else -> 1
            }
        }
    }

    // Holds one current pick per group. The picks start from the given grade and term names and
    // the fixed default edition.
    class GradeAdapter(grades: List<Item>,
                       private val initialGrade: String?,
                       private val initialTerm: String?
    ) :
        BaseMultiItemQuickAdapter<Item, BaseViewHolder>(grades) {

        private var selectedGrade: String? = null

        private var selectedTerm: String? = null

        private var selectedEdition: String? = null

        init {
            addItemType(1, R.layout.layout_dialog_grade_select_stage_from_bottom)
            addItemType(0, R.layout.layout_dialog_composition_grade_select_item)
            selectedGrade = initialGrade
            selectedTerm = initialTerm
            selectedEdition = "部编版"
        }

        fun getSelectedGrade(): String? {
            return selectedGrade
        }
        fun setSelectedGrade(grade: String?) {
            selectedGrade = grade
        }

        fun getSelectedTerm(): String? {
            return selectedTerm
        }
        fun setSelectedTerm(term: String?) {
            selectedTerm = term
        }

        fun setSelectedEdition(edition: String) {
            selectedEdition = edition
        }

        override fun convert(helper: BaseViewHolder, item: Item?) {
            val rootView = helper.itemView
            when(helper.itemViewType) {
                1 -> rootView.grade_select_stage_tv.text = item?.stage
                0 -> {
                    rootView.grade_select_grade_tv.text = item?.grade
                    // A cell is lit when its text equals any of the three picks, whichever group
                    // the cell belongs to.
                    rootView.grade_select_grade_tv.isSelected = selectedTerm == item?.grade || selectedGrade == item?.grade || selectedEdition == item?.grade

                }
            }
        }

        data class Item(val stage: String? = null,
                        val grade: String? = null,
                        val isTerm: Boolean = false,
                        val isEdition: Boolean = false) : MultiItemEntity {

            // 有标题文字的为标题项(1), 否则为可选项(0)
            override fun getItemType(): Int {
                return if (stage.isNullOrEmpty()) {
                    0
                } else {
                    1
                }
            }
        }
    }

    // Receives the picked names and their ids. An id is null when its name is null or is not found
    // in gradeInfo.
    interface OnGradeSelectedListener {
        fun onSelected(grade: String?, term: String?, gradeId: Int?, termId: Int?)
    }
}
