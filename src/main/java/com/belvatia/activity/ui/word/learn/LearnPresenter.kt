/*
 * Presenter contract: load words, track the selected page, launch an exercise, and stop.
 */
package com.belvatia.activity.ui.word.learn

import com.belvatia.activity.ui.base.Startable

interface LearnPresenter: Startable {
    fun loadWords()
    fun onPageSelected(index: Int)
    fun startExercise()
    fun stop()
}
