/*
 * Shows a dialog that lists grades in a three-column grid, grouped under stage headers, and passes
 * the tapped grade name to a listener. Before the dialog is shown, the flat grade list becomes a
 * sequence of header and grade items. A header is inserted whenever the stage differs from the
 * previous grade's stage. The adapter highlights the item whose name equals the current grade
 * name, and GradeSpanSizeLookup makes each header fill a whole row. Tapping a grade calls the
 * listener and closes the dialog. Tapping a header does nothing, because a header's grade is null.
 */
package com.belvatia.activity.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.flyco.dialog.widget.base.BaseDialog
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.SemesterHelper
import com.belvatia.xxb.composition.R as XxbR

/**
 * 选择年级dialog
 */
class GradeSelectDialog(context: Context) : BaseDialog<GradeSelectDialog>(context) {

    /**
     * Visitors use the temporary grade and everyone else uses the stored grade. If the name lookup
     * returns null, this becomes an empty string.
     */
    private var selected: String = (if (AppLike.instance.isVisitor) GradeManager.getGradeName(AppLike.instance.tempGrade) else GradeManager.getGradeName(AppLike.instance.grade)) ?: ""
    private val items: ArrayList<GradeAdapter.GradeItem> = arrayListOf()
    private var listener: GradeSelectListener? = null

    /**
     * The width ratio is 0.8 when the host activity requests portrait orientation. It is 0.6 for
     * any other orientation and for contexts that aren't activities.
     */
    override fun onCreateView(): View {
        if (mContext is Activity) {
            if ((mContext as Activity?)?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                widthScale(0.8f)
            } else {
                widthScale(0.6f)
            }
        } else {
            widthScale(0.6f)
        }

        return View.inflate(context, XxbR.layout.dialog_grade_select, null)
    }

    override fun setUiBeforShow() {
        // A header is added only when the stage changes, so grades of one stage must be adjacent
        // in getGrades order. For example, stages A, A, B produce header A, two grades, header B,
        // one grade. A later grade of stage A would get a second header.
        var last: String? = null
        GradeManager.getGrades().forEach {
            if (last != it.stage) {
                items.add(GradeAdapter.GradeItem(it.stage))
                last = it.stage
            }
            // In summer months each grade is listed under its summer name, and that name is what
            // the listener receives.
            if (SemesterHelper.isSummerMonth()) {
                items.add(GradeAdapter.GradeItem(grade = it.summerName))
            } else {
                items.add(GradeAdapter.GradeItem(grade = it.name))
            }
        }
        val rv = findViewById<RecyclerView>(R.id.grade_select_items_rv)!!
        val layoutManager = GridLayoutManager(context, 3)
        rv.layoutManager = layoutManager
        // The adapter receives a copy of items. Click positions can index items directly because
        // the two lists start identical.
        val adapter = GradeAdapter(items.toList(), selected)
        adapter.setSpanSizeLookup(GradeSpanSizeLookup(adapter))
        // Header items have a null grade, so tapping a header neither calls the listener nor
        // dismisses the dialog.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            items[position].grade?.let {
                listener?.onGradeSelected(it)
                dismiss()
            }
        }
        findViewById<RecyclerView>(R.id.grade_select_items_rv)!!.adapter = adapter
    }

    fun setListener(listener: GradeSelectListener) : GradeSelectDialog {
        this.listener = listener
        return this
    }

    interface GradeSelectListener {
        fun onGradeSelected(grade: String)
    }

    /**
     * A two-type adapter: GradeItem.getItemType picks the stage layout for headers and the item
     * layout for grades.
     */
    internal class GradeAdapter(grades: List<GradeItem>, private var selectedGrade: String?) : BaseMultiItemQuickAdapter<GradeAdapter.GradeItem, BaseViewHolder>(grades) {
        init {
            addItemType(GradeItem.TYPE_STAGE, XxbR.layout.layout_dialog_grade_select_stage)
            addItemType(GradeItem.TYPE_GRADE, XxbR.layout.layout_dialog_grade_select_item)
        }

        override fun convert(helper: BaseViewHolder, item: GradeItem?) {
            helper.run {
                when (itemViewType) {
                    GradeItem.TYPE_GRADE -> {
                        // Summer names are drawn at 12dp, regular names at 14dp.
                        if (SemesterHelper.isSummerMonth()) {
                            itemView.findViewById<TextView>(R.id.grade_select_grade_tv)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                        } else {
                            itemView.findViewById<TextView>(R.id.grade_select_grade_tv)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                        }
                        itemView.findViewById<TextView>(R.id.grade_select_grade_tv)!!.text = item?.grade
                        // Only the cell whose text equals selectedGrade is marked selected, which
                        // lets its layout style it differently.
                        itemView.findViewById<TextView>(R.id.grade_select_grade_tv)!!.isSelected = selectedGrade == item?.grade
                    }
                    GradeItem.TYPE_STAGE -> {
                        itemView.findViewById<TextView>(R.id.grade_select_stage_tv)!!.text = item?.stage
                    }
                }
            }
        }


        /**
         * Every constructor call in this dialog sets exactly one field. An item is a header when
         * stage is non-empty and a grade otherwise. So a header built from an empty or null stage
         * would be typed as a grade row with no text.
         */
        internal data class GradeItem(val stage: String? = null, val grade: String? = null) : MultiItemEntity {
            private val isStage: Boolean
                get() = stage.isNullOrEmpty().not()

            override fun getItemType(): Int {
                return if (isStage) TYPE_STAGE else TYPE_GRADE
            }

            override fun toString(): String {
                return "Item(stage=$stage, grade=$grade)"
            }

            companion object {
                const val TYPE_STAGE = 1
                const val TYPE_GRADE = 0
            }
        }
    }
}
