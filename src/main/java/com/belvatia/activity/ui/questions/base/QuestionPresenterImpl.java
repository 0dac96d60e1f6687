/*
 * Keeps the page's arguments and drives one audio at a time for the question. start() must run
 * before proceed(), because proceed() shows nothing while no question has been read. The fields
 * playing and audio together hold what plays now. playStemAudio and toggleAudio each call pause()
 * first, and endAudio() is the one place that disposes the subscription and tells the view which
 * audio ended.
 */
package com.belvatia.activity.ui.questions.base;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belvatia.activity.data.model.course.NewQuestionListBean;
import com.belvatia.activity.data.model.course.QLogBean;
import com.belvatia.activity.data.store.AppKvStore;
import com.belvatia.activity.rxexoaudio.AudioConfig;
import com.belvatia.activity.rxexoaudio.RxExoAudio;

import io.reactivex.disposables.Disposable;

/**
 * Shared part of the question presenters: reads the page's arguments ("question", "log", "last",
 * "mode"), shows the question and plays its stem and parsing audio. Subclasses restore the log and
 * grade the answers.
 */
public abstract class QuestionPresenterImpl<T, V extends QuestionView<T>> implements QuestionPresenter {

    /**
     * Which audio plays now; endAudio uses it to pick the view callback, and toggleAudio uses it
     * to decide between stopping and starting.
     */
    private static final int AUDIO_NONE = 0;
    private static final int AUDIO_STEM = 1;
    private static final int AUDIO_PARSING = 2;

    protected final V view;

    private NewQuestionListBean.Question question;
    private QLogBean log;
    private boolean last;
    private int currentMode;
    private int playing = AUDIO_NONE;
    private Disposable audio;

    public QuestionPresenterImpl(V view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Only a Fragment view has arguments; any other view leaves question null, so proceed()
        // then does nothing.
        if (view instanceof Fragment) {
            Bundle args = ((Fragment) view).getArguments();
            if (args != null) {
                question = args.getParcelable("question");
                log = args.getParcelable("log");
                last = args.getBoolean("last", false);
                currentMode = args.getInt("mode", 0);
            }
        }
    }

    @Override
    public void proceed() {
        if (question == null) {
            return;
        }
        // The mode goes first: the pages hand it to their widgets before the question is bound.
        view.setMode2(currentMode);
        view.setupQuestion(question, last, log);
        if (AppKvStore.INSTANCE.isDebugMode()) {
            view.logQuestionId(String.valueOf(question.getQid()));
        }
        view.onAnswerReady();
    }

    @Override
    public void pause() {
        // The shared player is stopped only when this presenter started something, but endAudio()
        // always runs so any leftover subscription is dropped.
        if (playing != AUDIO_NONE) {
            RxExoAudio.Companion.getSingleton().stop();
        }
        endAudio();
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void playStemAudio() {
        if (question == null || TextUtils.isEmpty(question.getStemAudio())) {
            return;
        }
        // Stopping first ends a parsing audio and hides its analysis before the stem starts:
        // playing goes from AUDIO_PARSING to AUDIO_NONE, then to AUDIO_STEM.
        pause();
        playing = AUDIO_STEM;
        view.onStemAudioStart();
        play(question.getStemAudio());
    }

    @Override
    public void toggleAudio() {
        // Called while the parsing audio plays, the same control stops it instead of starting it
        // again.
        if (playing == AUDIO_PARSING) {
            pause();
            return;
        }
        if (question == null || TextUtils.isEmpty(question.getParsingAudio())) {
            return;
        }
        pause();
        playing = AUDIO_PARSING;
        view.showAnalysis();
        play(question.getParsingAudio());
    }

    private void play(String path) {
        // An error and a normal end both go through endAudio(), so the view always hears that the
        // audio stopped; progress is ignored.
        audio = RxExoAudio.Companion.getSingleton().play(AudioConfig.Companion.fromString(path))
                .subscribe(progress -> { }, error -> endAudio(), this::endAudio);
    }

    /**
     * Lets the page show the audio that played as stopped.
     */
    private void endAudio() {
        if (audio != null) {
            audio.dispose();
            audio = null;
        }
        // playing is cleared before the view is called back, so a callback that reaches pause()
        // again finds AUDIO_NONE and nothing is called twice.
        int was = playing;
        playing = AUDIO_NONE;
        if (was == AUDIO_STEM) {
            view.onStemAudioEnd();
        } else if (was == AUDIO_PARSING) {
            view.hideAnalysisView();
        }
    }

    @Override
    public boolean isInteractiveMode() {
        return currentMode == 1;
    }

    @Override
    public int getMode() {
        return currentMode;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public NewQuestionListBean.Question getQuestion() {
        return question;
    }

    public QLogBean getLog() {
        return log;
    }

    public boolean hasLog() {
        return log != null;
    }

    /**
     * Whether this is the last question of the exercise or exam.
     */
    public boolean isLast() {
        return last;
    }
}
