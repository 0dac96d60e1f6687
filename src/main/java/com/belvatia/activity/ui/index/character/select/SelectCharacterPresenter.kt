/*
 * Actions the selection screen forwards to its presenter: loading words, opening a stage and
 * lifecycle hooks.
 */
package com.belvatia.activity.ui.index.character.select

import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.Startable

interface SelectCharacterPresenter: Startable {
    fun loadWords()
    fun startStage()
    fun openStage(word: CharacterWord, position: Int, isWrite: Boolean)
    fun resume()
    fun stop()
}
