/*
 * Callbacks the detail presenter drives: show one character with first and last flags, report
 * playback starting, stopping and ending, and signal the list is exhausted.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.charactersdetail

import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.ui.base.BaseView

interface KnowCharactersDetailView: BaseView {
    fun showCharacterDetail(
        detail: CharacterWordDetail.Data,
        isLastCharacter: Boolean,
        isFirstCharacter: Boolean
    )

    fun onPlaybackStarting()
    fun onPlaybackStopped()
    fun onAudioEnded()
    fun onAllCharactersDone()
}
