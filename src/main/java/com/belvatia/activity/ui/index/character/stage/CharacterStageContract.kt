/*
 * Defines the presenter calls the character stage screen makes: user actions, stroke progress from
 * the animation view, completed writing practice, and lifecycle points such as pausing and
 * stopping.
 */
package com.belvatia.activity.ui.index.character.stage

import com.belvatia.activity.ui.base.Startable

interface CharacterStageContract: Startable {
    fun onFirstStroke()

    fun onTrumpetClick()

    fun onWordVideoClick()

    fun onLastStroke()

    fun onLastWordClick()

    fun onNextWordClick()
    /**
     * 点击写的时候，展示弹窗，笔画写完成后调用
     */
    fun onWriteComplete()

    fun onBack()

    fun onRetry()

    fun stop()

    fun onWriteClick()

    fun onActivityPaused()
}
