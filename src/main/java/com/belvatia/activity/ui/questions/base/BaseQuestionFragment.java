package com.belvatia.activity.ui.questions.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belvatia.activity.data.model.course.NewQuestionListBean;
import com.belvatia.activity.data.model.tools.SubjectExerciseBean;
import com.belvatia.activity.notify.SubQuestionStatusNotify;
import com.belvatia.activity.ui.base.BaseFragment;
import com.belvatia.activity.ui.exercise.base.ExerciseListener;
import com.belvatia.activity.utils.keyboard.KeyboardHelper2;
import com.belvatia.activity.widget.ObservableScrollView;
import com.belvatia.activity.widget.analysis.Analysis;
import com.belvatia.keyboard.KeyboardHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Shared part of the question pages. A page reports to the exercise fragment or the exam activity
 * that hosts it (getParent) and drives that host's next/submit button; a sub-question page of a
 * cloze or reading question has no such host and reports through its listener instead.
 */
public abstract class BaseQuestionFragment extends BaseFragment implements QuestionPageCallback {

    private static final String ARG_LAST_WITH_VIDEOS = "last_with_videos";
    private static final String ARG_EXPLAIN_VIDEOS = "explain_videos";

    /**
     * The analysis shown under the question, if any.
     */
    protected Analysis analysisWidget;

    /**
     * Explanation videos of questions of the same type, shown with the analysis.
     */
    protected ArrayList<SubjectExerciseBean.ExplainVideo> explainVideos;

    private boolean last;
    private boolean readOnly;
    private boolean collected;
    private QuestionPresenter presenter;

    public abstract ObservableScrollView getScrollView();

    /**
     * Set by the exercise before the page is shown: whether the page belongs to a synchronous
     * class (its analysis then offers the explanation videos) and those videos. Kept in the
     * arguments too, so a page the system recreates still has them.
     */
    public void setLastWithVideos(boolean last, ArrayList<SubjectExerciseBean.ExplainVideo> videos) {
        this.last = last;
        this.explainVideos = videos;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean(ARG_LAST_WITH_VIDEOS, last);
        args.putParcelableArrayList(ARG_EXPLAIN_VIDEOS, videos);
    }

    /**
     * Takes the values of setLastWithVideos back from the arguments.
     */
    protected void setLastWithVideos() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_LAST_WITH_VIDEOS)) {
            last = args.getBoolean(ARG_LAST_WITH_VIDEOS);
            explainVideos = args.getParcelableArrayList(ARG_EXPLAIN_VIDEOS);
        }
    }

    public boolean isLast() {
        return last;
    }

    /**
     * A read-only page (an exam) shows the answers without grading them or showing the analysis.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * These pages have no collect control; the question's collect state is kept for the page.
     */
    protected void updateCollectState(NewQuestionListBean.Question question) {
        collected = question.getCollected();
    }

    protected void attachPresenter(QuestionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The exercise fragment (for a page it holds) or the exam activity (for a page of its pager).
     */
    public ExerciseListener getParent() {
        Fragment parent = getParentFragment();
        if (parent != null) {
            return parent instanceof ExerciseListener ? (ExerciseListener) parent : null;
        }
        FragmentActivity activity = getActivity();
        return activity instanceof ExerciseListener ? (ExerciseListener) activity : null;
    }

    public void showMessage(String message) {
        ExerciseListener parent = getParent();
        if (parent != null) {
            parent.onTextAnswer(message);
        }
    }

    public void navigateNext() {
        ExerciseListener parent = getParent();
        if (parent != null) {
            parent.onRetry();
        }
    }

    public void navigateSummary() {
        ExerciseListener parent = getParent();
        if (parent != null) {
            parent.onClearAnswers();
        }
    }

    public void scrollToAnalysis() {
        final ObservableScrollView scrollView = getScrollView();
        if (scrollView == null || analysisWidget == null) {
            return;
        }
        final View analysis = analysisWidget.getView();
        scrollView.post(() -> {
            int top = 0;
            View v = analysis;
            while (v != null && v != scrollView) {
                top += v.getTop();
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            scrollView.smoothScrollTo(0, top);
        });
    }

    public void scrollToTop() {
        ObservableScrollView scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Takes the analysis away before the page shows a question again.
     */
    protected void resetAnalysis() {
        if (analysisWidget != null) {
            View view = analysisWidget.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            analysisWidget.release();
            analysisWidget = null;
        }
    }

    public void showAnalysis() {
        if (analysisWidget != null) {
            analysisWidget.init();
        }
    }

    public void hideAnalysisView() {
        if (analysisWidget != null) {
            analysisWidget.refresh();
        }
    }

    /**
     * A tap on the page outside the blanks closes the system and the formula keyboards.
     */
    protected void bindKeyboardDismiss(View view) {
        view.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                KeyboardHelper2.Companion.hideKeyboard(activity);
            }
            KeyboardHelper.Companion.getInstance().dismiss();
        });
    }

    /**
     * Pages of the sub-questions of a cloze or reading question carry the listener they report to.
     */
    private boolean isSubQuestion() {
        Bundle args = getArguments();
        return args != null && args.<Parcelable>getParcelable("subQuestionListener") != null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isSubQuestion() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubQuestionStatus(SubQuestionStatusNotify notify) {
        handleStatusNotify(notify);
    }

    /**
     * The cloze or reading question asks its sub-question pages to show their results.
     */
    protected void handleStatusNotify(SubQuestionStatusNotify notify) {
    }

    public abstract void setMode2(int mode);

    public abstract void logQuestionId(String id);

    public abstract void onStemAudioStart();

    public abstract void onStemAudioEnd();

    public abstract void onAnswerReady();
}
