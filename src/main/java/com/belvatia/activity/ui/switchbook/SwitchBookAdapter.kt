/*
 * Binds each SwitchBookData to a row: the cover from its URL, the edition text, and the subject,
 * grade and term turned into display names. A null item or field falls back to an empty URL or
 * code 1.
 */
package com.belvatia.activity.ui.switchbook

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.SemesterUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_switch_book_item.view.*

class SwitchBookAdapter(dataList:List<SwitchBookData>):BaseQuickAdapter<SwitchBookData,BaseViewHolder>(R.layout.layout_switch_book_item,dataList){
    override fun convert(helper: BaseViewHolder, item: SwitchBookData?) {
        helper.itemView.run {
            bookCover.setImageByUrl(item?.coverUrl ?: "")
            bookEdition.text = item?.edition
            // Subject 2 shows 数学 and 3 shows 英语. Code 1, null and any other code show 语文, so
            // subject 5 shows 语文.
            bookSubject.text =
                when(item?.subject?:1){
                    2 -> "数学"
                    3 -> "英语"
                    else -> "语文"
                }
            // A null grade or term is treated as 1 before the name lookup.
            bookGrade.text = GradeManager.findName(item?.grade?:1)
            bookVolume.text = SemesterUtils.getSemesterName(item?.term?:1)
        }
    }
}
