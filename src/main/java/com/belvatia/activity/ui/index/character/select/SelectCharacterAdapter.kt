/*
 * Binds each CharacterWord to a grid cell that shows its word and a done marker.
 */
package com.belvatia.activity.ui.index.character.select

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_character_select_word_item.view.*

class SelectCharacterAdapter(list: List<CharacterWord>): BaseQuickAdapter<CharacterWord, BaseViewHolder>(R.layout.layout_character_select_word_item, list) {
    override fun convert(helper: BaseViewHolder, item: CharacterWord) {
        helper.setText(R.id.tv_word, item.word)
        // The marker is GONE unless the word is mastered, so it takes no space.
        helper.itemView.done.visibility = if(item.isMastered) View.VISIBLE else View.GONE
    }
}
