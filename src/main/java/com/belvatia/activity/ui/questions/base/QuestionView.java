package com.belvatia.activity.ui.questions.base;

import com.belvatia.activity.data.model.course.NewQuestionListBean;
import com.belvatia.activity.data.model.course.QLogBean;
import com.belvatia.activity.ui.exercise.base.ExerciseListener;

import java.util.List;

/**
 * A question page as its presenter sees it; T is the type of one user answer.
 */
public interface QuestionView<T> {

    /**
     * The exercise or exam the page reports to, or null for a sub-question page.
     */
    ExerciseListener getParent();

    /**
     * Text of the host's next/submit button.
     */
    void showMessage(String message);

    /**
     * Disables the host's next/submit button until the question is answered.
     */
    void navigateNext();

    /**
     * Enables the host's next/submit button.
     */
    void navigateSummary();

    void scrollToAnalysis();

    /**
     * The parsing audio started.
     */
    void showAnalysis();

    /**
     * The parsing audio stopped.
     */
    void hideAnalysisView();

    void setMode2(int mode);

    void logQuestionId(String id);

    void onStemAudioStart();

    void onStemAudioEnd();

    /**
     * The question is shown and can be answered.
     */
    void onAnswerReady();

    void setupQuestion(NewQuestionListBean.Question question, boolean last, QLogBean log);

    void setupQuestionWithLog(NewQuestionListBean.Question question, QLogBean log, List<T> userAnswers, boolean last);

    void setupQuestionWithOptions(NewQuestionListBean.Question question, List<T> options, int status);
}
