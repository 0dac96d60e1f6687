package com.belvatia.activity.ui.questions.base;

/**
 * A question page as its host (the exercise or the exam) drives it.
 */
public interface QuestionPageCallback {

    /**
     * The host's next/submit button was pressed.
     */
    void refreshQuestion();

    /**
     * The page's question type (1 choice, 2 completion, 3 link line, 4 click set, 6 cloze,
     * 11 listening, 13 answer, 14 reading).
     */
    int getQuestionCount();
}
