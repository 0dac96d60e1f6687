package com.belvatia.activity.widget.video.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belvatia.activity.data.model.course.CourseVideoBean;
import com.belvatia.activity.data.store.AppKvStore;
import com.belvatia.activity.rxexoaudio.AudioConfig;
import com.belvatia.activity.rxexoaudio.RxExoAudio;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of the in-video question panels that VideoOptionPanelManager hosts, one question at a time.
 * <p>
 * setData inflates the panel's layout (once), then runs the panel's hooks: init, show, shown,
 * the guide (once per guide flag), and starts the question (the host pauses the video and starts
 * its countdown). The panels report back through the action methods below, which several panels
 * call under their own names: an answer's result, its score, the hiding of the panel and its end.
 * The end of a panel (dismiss) happens once: the panel is hidden, its countdown stopped, and the
 * host goes on with the video.
 * <p>
 * Hooks are empty here; a panel overrides those it needs.
 */
public abstract class BaseVideoInteractOptionPanelView extends FrameLayout {

    private static final long FADE_DURATION_MS = 300L;

    private PanelListener listener;
    private CourseVideoBean.VideoQuestion currentDataInfo;
    private int countDownTime;
    private final ArrayList<String> optionAudioList = new ArrayList<>();
    private int currentPlayAudioListIndex;

    private boolean initialized;
    private boolean guideShowing;
    private boolean questionStarted;
    private boolean dismissed;
    private Disposable optionAudio;
    private Disposable soundEffect;

    public BaseVideoInteractOptionPanelView(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    public abstract int getQuestionType();

    public abstract void release();

    // ---- what the host calls ----

    public void setIVideoInteractPanelListener(PanelListener listener) {
        this.listener = listener;
    }

    /** The question's time in seconds. */
    public void setCountDown(long countDown) {
        countDownTime = (int) countDown;
    }

    public void setData(CourseVideoBean.VideoQuestion question) {
        if (!initialized) {
            initialized = true;
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
            onAttach();
            enableDrawing();
            initView();
            initUI();
            bindListeners();
            bindClickListener();
            bindCallback();
        }
        currentDataInfo = question;
        dismissed = false;
        questionStarted = false;
        guideShowing = false;
        prepare();
        onReset();
        clearHighLightView();
        resetOptions();

        showPanel();
        showLinePanel();
        showDetailOptionPanel();
        showSimpleOptionPanel();
        renderQuestion();
        bindData();
        bindQuestionData();
        onShow();

        onShown();
        onPanelShow();
        onPrepared();

        if (!isGuideShown()) {
            // A panel without a guide leaves showGuide as it is here, which clears the flag again.
            guideShowing = true;
            showGuide();
            if (guideShowing) setGuideShown();
        }
        startQuestionTimer();
    }

    public void start() {
        onStart();
    }

    public void pause() {
        stopAllAudio();
        onVideoPause();
        onPanelPause();
        onPause();
    }

    public void resume() {
        onVideoResume();
        onPanelResume();
        onResume();
        onResumed();
    }

    public void stop() {
        stopAllAudio();
        onStop();
        onClose();
    }

    /** The countdown ran out before an answer: the question ends and the video goes on. */
    public void onTimeUp() {
        hideGuide();
        hideLinePanel();
        hideDetailOptionPanel();
        hideSimpleOptionPanel();
        end();
    }

    // ---- what the panels read ----

    public CourseVideoBean.VideoQuestion getCurrentDataInfo() {
        return currentDataInfo;
    }

    /** The question's time in seconds. */
    public int getCountDownTime() {
        return countDownTime;
    }

    /** Whether the container holding the panel is shown, i.e. the question is on screen. */
    public boolean getParentContainIsVisible() {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        return parent != null && parent.isShown();
    }

    /** The options' audio files, played one after another by jumpPlayAudio. */
    public List<String> getOptionAudioList() {
        return optionAudioList;
    }

    public int getCurrentPlayAudioListIndex() {
        return currentPlayAudioListIndex;
    }

    public void setCurrentPlayAudioListIndex(int index) {
        currentPlayAudioListIndex = index;
    }

    // ---- actions: the option audio ----

    /**
     * Plays the option audio from currentPlayAudioListIndex to the end of the list, one after
     * another; then the panel's audio button goes idle (showIdleAudio, pauseAudio).
     */
    public void jumpPlayAudio() {
        disposeOptionAudio();
        if (currentPlayAudioListIndex < 0 || currentPlayAudioListIndex >= optionAudioList.size()) {
            showIdleAudio();
            pauseAudio();
            return;
        }
        String path = optionAudioList.get(currentPlayAudioListIndex);
        optionAudio = RxExoAudio.Companion.getSingleton().play(AudioConfig.Companion.fromString(path))
                .subscribe(progress -> {
                }, error -> nextOptionAudio(), this::nextOptionAudio);
    }

    /** The question starts with its option audio (the same as jumpPlayAudio). */
    public void startQuestion() {
        jumpPlayAudio();
    }

    private void nextOptionAudio() {
        currentPlayAudioListIndex++;
        jumpPlayAudio();
    }

    // ---- actions: showing ----

    /** Before the panel draws a question: no option audio, nothing playing. */
    protected void prepare() {
        stopAllAudio();
        optionAudioList.clear();
        currentPlayAudioListIndex = 0;
    }

    public void clearViews() {
        prepare();
    }

    public void prepareShow() {
        prepare();
    }

    public void clearSelectBorderView() {
        prepare();
    }

    public void bindMasks() {
        prepare();
    }

    public void prepareQuestion() {
        prepare();
    }

    public void prepareSlideIn() {
        prepare();
    }

    public void beforeShowDetailOptionPanel() {
        prepare();
    }

    public void resetOptions() {
        prepare();
    }

    /** The panel is on screen: its question starts, unless its guide is still up. */
    public void onShowAnimationEnd() {
        startQuestionTimer();
    }

    public void onPanelShown() {
        startQuestionTimer();
    }

    public void slideInFinished() {
        startQuestionTimer();
    }

    private void startQuestionTimer() {
        if (questionStarted || guideShowing || dismissed) return;
        questionStarted = true;
        if (listener != null) listener.onReplay();
    }

    // ---- actions: the guide ----

    /** The guide is gone: the question starts. */
    public void onGuideHidden() {
        guideShowing = false;
        startQuestionTimer();
    }

    public void guideFinished() {
        onGuideHidden();
    }

    // Choice (1) and true/false (5) questions have their own guide flags; the others share one.
    private boolean isGuideShown() {
        switch (getQuestionType()) {
            case 1:
                return AppKvStore.INSTANCE.isVideoInteractChoiceGuideShown();
            case 5:
                return AppKvStore.INSTANCE.isVideoInteractJudgeGuideShown();
            default:
                return AppKvStore.INSTANCE.isVideoInteractGuideShown();
        }
    }

    private void setGuideShown() {
        switch (getQuestionType()) {
            case 1:
                AppKvStore.INSTANCE.setVideoInteractChoiceGuide(true);
                break;
            case 5:
                AppKvStore.INSTANCE.setVideoInteractJudgeGuide(true);
                break;
            default:
                AppKvStore.INSTANCE.setVideoInteractGuide(true);
        }
    }

    // ---- actions: an answer ----

    /** An answer was right or wrong: the host shows it. */
    protected void answerResult(boolean right) {
        showAnswerResult();
        if (listener != null) listener.onCountDownState(right);
    }

    public void onAnswerResult(boolean right) {
        answerResult(right);
    }

    public void setLinePanelShown(boolean right) {
        answerResult(right);
    }

    public void showAnswerResult(boolean right) {
        answerResult(right);
    }

    public void setAnswerLocked(boolean right) {
        answerResult(right);
    }

    public void onOptionSelected(boolean right) {
        answerResult(right);
    }

    public void onQuestionAnswered(boolean right) {
        answerResult(right);
    }

    public void submitAnswerResult(boolean right) {
        answerResult(right);
    }

    public void showAnswerFeedback(boolean right) {
        answerResult(right);
    }

    public void markCompleted(boolean right) {
        answerResult(right);
    }

    public void setAnswerFinished(boolean right) {
        answerResult(right);
    }

    /** An answer's score (0 or 100) goes to the host with the question. */
    protected void score(int score) {
        if (listener != null && currentDataInfo != null) listener.onAnswerSelected(currentDataInfo, score);
    }

    public void reportScore(int score) {
        score(score);
    }

    public void setScore(int score) {
        score(score);
    }

    public void updateScore(int score) {
        score(score);
    }

    public void showFeedback(int score) {
        score(score);
    }

    public void submitScore(int score) {
        score(score);
    }

    public void onAnswered(int score) {
        score(score);
    }

    /** The right/wrong marks go away, e.g. before another try. */
    protected void resetAnswer() {
        if (listener != null) listener.onResetAnswer();
    }

    public void onOptionsReset() {
        resetAnswer();
    }

    public void resetLinePanel() {
        resetAnswer();
    }

    public void resetPanelState() {
        resetAnswer();
    }

    /** After a permission request: the question starts if it had not yet. */
    public void resumeAfterPermission() {
        startQuestionTimer();
    }

    // ---- actions: buttons ----

    /** The panel's back button: the host asks whether to leave the video. */
    protected void back() {
        if (listener != null) listener.onBack();
    }

    public void onBackClick() {
        back();
    }

    public void closePanel() {
        back();
    }

    public void stopCountdown() {
        back();
    }

    /** Skipping ends the question's countdown; the panel then hides. */
    public void onSkipClick() {
        if (listener != null) listener.onSubmit();
    }

    // ---- actions: hiding and the end ----

    /** The panel starts to hide: its audio stops and the answer marks go away. */
    protected void beforeHiding() {
        stopAllAudio();
        resetAnswer();
    }

    public void resetState() {
        beforeHiding();
    }

    public void beforeHide() {
        beforeHiding();
    }

    public void prepareHide() {
        beforeHiding();
    }

    public void beforeHidePanel() {
        beforeHiding();
    }

    public void onHideStart() {
        beforeHiding();
    }

    public void prepareSlideOut() {
        beforeHiding();
    }

    public void hideAudioPanel() {
        beforeHiding();
    }

    /** The question is over (once): the panel hides, its countdown stops and the video goes on. */
    protected void end() {
        if (dismissed) return;
        dismissed = true;
        stopAllAudio();
        onHide();
        onHidden();
        onPanelHide();
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onSubmit();
            listener.onDismiss();
        }
    }

    public void dismissPanel() {
        end();
    }

    public void afterHide() {
        end();
    }

    public void afterHidePanel() {
        end();
    }

    public void notifyFinished() {
        end();
    }

    public void onPanelHidden() {
        end();
    }

    public void onQuestionComplete() {
        end();
    }

    public void finishQuestion() {
        end();
    }

    public void clearState() {
        end();
    }

    // ---- actions: sounds and fades ----

    /** Plays a raw sound, then runs onEnd (also when it fails). */
    protected void playSound(int rawRes, Function0<Unit> onEnd) {
        if (soundEffect != null) soundEffect.dispose();
        soundEffect = RxExoAudio.Companion.getSingleton().play(AudioConfig.Companion.fromRawRes(rawRes))
                .subscribe(progress -> {
                }, error -> onEnd.invoke(), onEnd::invoke);
    }

    public void playVoice(int rawRes, Function0<Unit> onEnd) {
        playSound(rawRes, onEnd);
    }

    public void playGuideAnimation(int rawRes, Function0<Unit> onEnd) {
        playSound(rawRes, onEnd);
    }

    public void playSoundEffect(int rawRes, Function0<Unit> onEnd) {
        playSound(rawRes, onEnd);
    }

    public void playRight(int rawRes, Function0<Unit> onEnd) {
        playSound(rawRes, onEnd);
    }

    /** Fades the view out, leaves it invisible (at full alpha again), then runs onEnd. */
    protected void fade(View view, Function0<Unit> onEnd) {
        view.animate().alpha(0f).setDuration(FADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                onEnd.invoke();
            }
        }).start();
    }

    public void fadeOutView(View view, Function0<Unit> onEnd) {
        fade(view, onEnd);
    }

    public void hideWithAnimation(View view, Function0<Unit> onEnd) {
        fade(view, onEnd);
    }

    private void disposeOptionAudio() {
        if (optionAudio != null) {
            optionAudio.dispose();
            optionAudio = null;
        }
    }

    private void stopAllAudio() {
        boolean playing = optionAudio != null || soundEffect != null;
        disposeOptionAudio();
        if (soundEffect != null) {
            soundEffect.dispose();
            soundEffect = null;
        }
        if (playing) RxExoAudio.Companion.getSingleton().stop();
        stopPlayback();
        stopAudio();
        pauseAudio();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposeOptionAudio();
        if (soundEffect != null) {
            soundEffect.dispose();
            soundEffect = null;
        }
        onDestroyed();
        onRecycle();
        onFinish();
    }

    // ---- hooks ----

    // once, before the first question is shown
    protected void onAttach() {
    }

    protected void enableDrawing() {
    }

    protected void initView() {
    }

    protected void initUI() {
    }

    protected void bindListeners() {
    }

    protected void bindClickListener() {
    }

    protected void bindCallback() {
    }

    // before each question
    protected void onReset() {
    }

    protected void clearHighLightView() {
    }

    // draw the question
    protected void showPanel() {
    }

    protected void showLinePanel() {
    }

    protected void showDetailOptionPanel() {
    }

    protected void showSimpleOptionPanel() {
    }

    protected void renderQuestion() {
    }

    protected void bindData() {
    }

    protected void bindQuestionData() {
    }

    protected void onShow() {
    }

    // the question is drawn
    protected void onShown() {
    }

    protected void onPanelShow() {
    }

    protected void onPrepared() {
    }

    // the guide: a panel with one shows it here and hides it later (then onGuideHidden)
    protected void showGuide() {
        guideShowing = false;
    }

    protected void hideGuide() {
    }

    // an answer's result is shown
    protected void showAnswerResult() {
    }

    // the question timed out
    protected void hideLinePanel() {
    }

    protected void hideDetailOptionPanel() {
    }

    protected void hideSimpleOptionPanel() {
    }

    // the panel is gone
    protected void onHide() {
    }

    protected void onHidden() {
    }

    protected void onPanelHide() {
    }

    // the host pauses, resumes, starts and stops the question
    protected void onVideoPause() {
    }

    protected void onPanelPause() {
    }

    protected void onPause() {
    }

    protected void onVideoResume() {
    }

    protected void onPanelResume() {
    }

    protected void onResume() {
    }

    protected void onResumed() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onClose() {
    }

    // the panel's own audio button stops, or goes idle after the option audio
    protected void stopPlayback() {
    }

    protected void stopAudio() {
    }

    protected void pauseAudio() {
    }

    protected void showIdleAudio() {
    }

    // the panel leaves the window
    protected void onDestroyed() {
    }

    protected void onRecycle() {
    }

    protected void onFinish() {
    }
}
