/*
 * These are the callbacks BigPresenterImpl uses to drive the screen: result styling, choice and
 * notice visibility, and moving to the next question.
 */
package com.belvatia.activity.ui.questions.big

import com.belvatia.activity.ui.questions.base.QuestionView

/**
 * 解答题View层接口
 */
interface BigView: QuestionView<String> {

    /**
     * 结果展示
     */
    fun setResult(result: Int)

    /**
     * 展示选择UI
     */
    fun showChoices()

    /**
     * 隐藏选择UI
     */
    fun hideChoices()

    fun hideNotice()
    fun showNotice()

    /**
     * 跳下一题
     */
    fun goNext()
}
