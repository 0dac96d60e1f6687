/*
 * Lists the calls a word-exercise screen makes on its presenter: start and loading, result
 * handling, timer pause, resume and stop, and score and learn-here log uploads.
 */
package com.belvatia.activity.ui.word.exercise

import android.content.Intent
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.Startable

interface WordExerciseContractPresenter: Startable{
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun loadWords()
    fun pause()
    fun resume()
    fun stop()
    fun onLearnHere(qId: Long, flag: Boolean)
    fun submitLogs(score: Int, logs: List<QLogBean>)
}
