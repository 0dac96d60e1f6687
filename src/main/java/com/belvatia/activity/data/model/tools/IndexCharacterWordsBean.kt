/*
 * Carries a response holding a title plus two CharacterWord lists, keyed write and read.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.entity.CharacterWord

data class IndexCharacterWordsBean(var data: Data) : BaseBean() {

    data class Data(var write: List<CharacterWord>, var read: List<CharacterWord>, var title: String)
}
