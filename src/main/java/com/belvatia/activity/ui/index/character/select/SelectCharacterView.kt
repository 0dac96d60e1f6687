/*
 * Callbacks the presenter uses to update the selection screen: title, word grids, begin button and
 * refresh.
 */
package com.belvatia.activity.ui.index.character.select

import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.BaseView

interface SelectCharacterView: BaseView {
    fun setToolbarTitle(title: String)
    fun showWords(writeWords: List<CharacterWord>, readWords: List<CharacterWord>)
    fun setBeginEnabled(enabled: Boolean)
    fun refreshAdapters()
}
