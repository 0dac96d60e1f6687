/*
 * Lists what the word exercise screen needs from its presenter: building questions, taking
 * answers, moving to the next question, finishing, marking words collected and playing sounds.
 * Results go to the listener set through setCallback.
 */
package com.belvatia.activity.ui.word.exercise.base

import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.Startable

interface WordExercisePresenter : Startable {
    /**
     * 准备开始做题
     */
    fun prepareQuestions()
    /**
     * 设置回调监听
     */
    fun setCallback(callback: ResultListener)
    /**
     * 提交答案
     */
    fun submitAnswer(correct: Boolean, moveNext: Boolean?)
    /**
     * 不可见
     */
    fun onInvisible()
    /**
     * 收藏单词
     */
    fun collectWord(qid: Long)
    /**
     * 取消收藏单词
     */
    fun uncollectWord(qid: Long)
    /**
     * 结束答题
     */
    fun finishExercise()
    /**
     * 播放音效
     */
    fun playSound(soundId: Int)
    /**
     * 显示下一题
     */
    fun showNextQuestion()
    /**
     * 停止
     */
    fun stop()
}
