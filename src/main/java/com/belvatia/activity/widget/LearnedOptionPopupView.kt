/*
 * A filter popup that shows a three-column grid of toggleable options and hands the chosen ids to
 * an OptionListener. Construction inflates the layout, wires the views and click handlers, then
 * builds the option lists and loads the grade list into the adapter. Tapping an item flips its
 * OptionInfo flag and redraws the grid. Confirm gathers the selected ids as a JSON array string,
 * passes them with selectedType, then hides the popup. Every hide to GONE goes through
 * setVisibility and fires onDismiss, which comes after onConfirm in the confirm case.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.extensions.createDeformer
import com.belvatia.activity.extensions.draw
import com.belvatia.activity.extensions.setRadiusColor
import com.belvatia.activity.extensions.setRectRadius
import com.belvatia.activity.utils.DimensionUtils
import org.json.JSONArray

class LearnedOptionPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The dpToPx result becomes a Float radius for the content card's deformer.
     */
    private val cornerRadius = 1.0f * DimensionUtils.dpToPx(15f)
    private val gradeOptions = listOf("学龄前", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一")
    private val subjectOptions = listOf("语文", "数学", "英语")
    private val semesterOptions = listOf("上册", "下册")
    private val typeOptions = listOf("同步课", "预习课", "专题课", "其他")
    private val gradeItems = mutableListOf<OptionInfo>()
    private val subjectItems = mutableListOf<OptionInfo>()
    private val semesterItems = mutableListOf<OptionInfo>()
    private val typeItems = mutableListOf<OptionInfo>()
    private val adapter = OptionAdapter(mutableListOf())
    private var selectedType = 1
    var optionListener: OptionListener? = null

    init {
        LayoutInflater.from(context).inflate(com.belvatia.xxb.composition.R.layout.popup_learned_oprion, this)
        initView()
        initData()
    }

    /**
     * Both the confirm and empty-area clicks end here, so onDismiss runs once per GONE call;
     * INVISIBLE does not trigger it.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.GONE) {
            optionListener?.onDismiss()
        }
    }

    private fun initData() {
        // The first and the last grade use the special ids 7 and 101.
        for (index in gradeOptions.indices) {
            // All other grade ids equal the list index, so the option at index 2 gets id 2, while
            // index 7, the last, gets 101.
            gradeItems.add(
                OptionInfo(
                    gradeOptions[index],
                    if (index == 0) 7 else if (index == gradeOptions.size - 1) 101 else index
                )
            )
        }
        for (index in subjectOptions.indices) {
            // Subject and semester ids are one-based: index 0 gets id 1.
            subjectItems.add(OptionInfo(subjectOptions[index], index + 1))
        }
        for (index in semesterOptions.indices) {
            semesterItems.add(OptionInfo(semesterOptions[index], index + 1))
        }
        for (index in typeOptions.indices) {
            // Type ids start at index plus one and are then overridden, giving 1, 2, 4 and 99 for
            // the four entries.
            typeItems.add(OptionInfo(typeOptions[index], index + 1).apply {
                if (index == 2) this.id = 4
                if (index == 3) this.id = 99
            })
        }
        // Only the grade items go to the adapter, and the click handlers and getSelectedIds read
        // from that list.
        adapter.replaceData(gradeItems)
    }

    private fun initView() {
        val deformer = findViewById<ConstraintLayout>(R.id.learned_option_content_cl).createDeformer()
        deformer.setRectRadius(0f, 0f, cornerRadius, cornerRadius)
        deformer.setRadiusColor("#FFFFFF")
        deformer.draw()
        findViewById<RecyclerView>(R.id.learned_option_list).run {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@LearnedOptionPopupView.adapter
        }
        // Flips the tapped item in place and rebinds every row, since convert derives the colors
        // from isSelected.
        adapter.itemClickListener = { position ->
            adapter.data[position].apply {
                isSelected = !isSelected
            }
            adapter.notifyDataSetChanged()
        }
        // Clears every flag without notifying the listener; nothing is sent until confirm.
        findViewById<CommonShapeButton>(R.id.learned_option_all_tv).setOnClickListener {
            adapter.clearSelection()
        }
        findViewById<CommonShapeButton>(R.id.learned_option_confirm_tv).setOnClickListener {
            // This is null when nothing is selected, so onConfirm receives null rather than an
            // empty array.
            val ids = adapter.getSelectedIds()
            optionListener?.onConfirm(ids, selectedType)
            visibility = View.GONE
        }
        findViewById<View>(R.id.learned_option_empty_tv).setOnClickListener {
            visibility = View.GONE
        }
    }

    interface OptionListener {

        fun onConfirm(ids: String?, type: Int)

        fun onDismiss()
    }

    class OptionAdapter(data: MutableList<OptionInfo>) :
        BaseQuickAdapter<OptionInfo, BaseViewHolder>(
            com.belvatia.xxb.composition.R.layout.layout_learned_option_item,
            data
        ) {

        var itemClickListener: ((Int) -> Unit)? = null

        /**
         * Runs on every bind. Colors follow isSelected: a light blue fill with blue text, or a
         * gray fill with gray text. The click listener is set again and reads the holder's
         * adapterPosition at click time.
         */
        override fun convert(helper: BaseViewHolder, item: OptionInfo?) {
            helper.itemView.run {
                item?.let {
                    findViewById<CommonShapeButton>(R.id.learned_option_item_csb).text = it.text
                    if (it.isSelected) {
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb)
                            .setFillColor(ContextCompat.getColor(context, com.belvatia.xxb.composition.R.color.blue_3b_10))
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb)
                            .setTextColor(ContextCompat.getColor(context, com.belvatia.xxb.composition.R.color.blue_3b))
                    } else {
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb)
                            .setFillColor(
                                ContextCompat.getColor(context, com.belvatia.xxb.composition.R.color.gray_F6)
                            )
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb)
                            .setTextColor(ContextCompat.getColor(context, com.belvatia.xxb.composition.R.color.gray_99))
                    }

                }
            }
            helper.itemView.findViewById<CommonShapeButton>(R.id.learned_option_item_csb)
                .setOnClickListener {
                    itemClickListener?.invoke(helper.adapterPosition)
                }
        }

        fun clearSelection() {
            for (item in data) {
                if (item.isSelected) {
                    item.isSelected = false
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Ids go in data order. If the grade options at index 2 and then 0 are selected, the
         * result is still "[7,2]", because the loop walks the list and not the click order.
         */
        fun getSelectedIds(): String? {
            val array = JSONArray()
            for (item in data) {
                if (item.isSelected) {
                    array.put(item.id)
                }
            }
            return if (array.length() == 0) null else array.toString()
        }
    }

    /**
     * id is a var so initData can override the type ids after construction; isSelected keeps the
     * selection on the item itself.
     */
    data class OptionInfo(val text: String = "", var id: Int = 0, var isSelected: Boolean = false)

}
