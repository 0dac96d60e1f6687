package com.belvatia.activity.ui.questions.base;

import com.belvatia.activity.ui.base.Startable;

/**
 * What a question page asks of its presenter.
 */
public interface QuestionPresenter extends Startable {

    /**
     * Shows the question, then restores its log as the mode asks.
     */
    void proceed();

    /**
     * Stops the stem and parsing audio.
     */
    void pause();

    void stop();

    void playStemAudio();

    /**
     * Plays the parsing audio, or stops it while it plays.
     */
    void toggleAudio();

    /**
     * In the exam (mode 1) answers are only written into the log; elsewhere they are graded and
     * shown at once.
     */
    boolean isInteractiveMode();

    int getMode();
}
