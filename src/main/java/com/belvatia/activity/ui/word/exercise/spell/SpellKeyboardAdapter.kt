/*
 * Binds each string in the list to the tv_key text of one letter-item row, which forms the keys of
 * the spelling keyboard.
 */
package com.belvatia.activity.ui.word.exercise.spell

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.xxb.composition.R

class SpellKeyboardAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_word_spell_letter_item, data) {
    override fun convert(baseViewHolder: BaseViewHolder, s: String) {
        baseViewHolder.setText(R.id.tv_key, s)
    }
}
