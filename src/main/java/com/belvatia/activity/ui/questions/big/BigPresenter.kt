package com.belvatia.activity.ui.questions.big

import com.belvatia.activity.ui.questions.base.QuestionPresenter

/**
 * 解答题P层接口
 */
interface BigPresenter : QuestionPresenter {
    /**
     * 提交对错处理
     */
    fun submitAnswer(isCorrect: Boolean)

    /**
     * 按钮点击触发这个逻辑
     */
    fun retry()
}
