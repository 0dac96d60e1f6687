/*
 * Wraps one input delegate inside a frame layout and forwards configuration calls and queries to
 * it. No delegate exists until setKeyboard picks one from a keyboard code and has it build its
 * view into this layout. Until then every setter does nothing, and the queries return false, an
 * empty string or null. The nested Builder collects settings and then applies them with
 * setKeyboard first, so every later setter reaches a real delegate. CompletionBean holds the
 * result the delegate hands back, and CompleteListener receives the finished input string.
 */
package com.belvatia.activity.widget.completion;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.belvatia.activity.utils.ListUtils;

import java.util.List;

public class CompletionView extends FrameLayout {

    /**
     * Assigned only by setKeyboard. While it is null, each forwarding method below skips the call
     * or returns its fallback value.
     */
    private CompletionPart delegate;
    /**
     * Kept so setKeyboard can hand the activity to the delegate's createView.
     */
    private Activity activity;

    public CompletionView(Activity activity) {
        this(activity, null);
    }

    public CompletionView(Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    public CompletionView(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        this.activity = activity;
    }

    /**
     * False before setKeyboard has run; after that, true only when the delegate reports a right
     * answer.
     */
    public boolean isInputComplete() {
        return delegate != null && delegate.isAnswerRight();
    }

    /**
     * Forwards to the delegate's showResult; this class clears nothing itself.
     */
    public void clearInput() {
        if (delegate != null) delegate.showResult();
    }

    public String getCurrentInput() {
        return delegate != null ? delegate.getUserAnswer() : "";
    }

    public CompletionBean getResultModel() {
        return delegate != null ? delegate.getBean() : null;
    }

    /**
     * The framework's own detach runs first, then the delegate is told, so it sees the view
     * already detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (delegate != null) {
            delegate.onDetachedFromWindow();
        }
    }

    public void setAnswer(List<String> answer) {
        if (delegate != null) delegate.setAnswers(answer);
    }

    public void setCompleteListener(CompleteListener completeListener) {
        if (delegate != null) delegate.setCompleteListener(completeListener);
    }

    public void setDetailItemContent(String content) {
        if (delegate != null) delegate.showText(content);
    }

    public void setFocusedNotify(CompletionFocusListener listener) {
        if (delegate != null) delegate.setFocusListener(listener);
    }

    public void setFormulaWidth(int formulaWidth) {
        if (delegate != null) delegate.setMaxLength(formulaWidth);
    }

    // 根据键盘类型创建对应的输入代理
    public void setKeyboard(String keyboard) {
        // Only the codes "0", "1", "2", "3" and "99" pick a delegate type, and equals is called on
        // the argument, so it must not be null. Calling this again replaces the delegate, and
        // settings given to the old one are not carried over.
        if (keyboard.equals("0")) delegate = new CompletionNormalView();
        else if (keyboard.equals("1")) delegate = new OperationCompletionDelegate();
        else if (keyboard.equals("2")) delegate = new MathCompletionDelegate();
        else if (keyboard.equals("3")) delegate = new EnglishCompletionDelegate();
        else if (keyboard.equals("99")) delegate = new DefaultCompletionDelegate();
        // The chosen delegate builds its views into this layout. This is why setKeyboard must come
        // before any setter for those setters to take effect.
        delegate.createView(activity, this);
    }

    public void setMaxWidth(int maxWidth) {
        if (delegate != null) delegate.setMaxWidth(maxWidth);
    }

    public void setTextSize(float textSize) {
        if (delegate != null) delegate.setTextSize(textSize);
    }

    public void setUserAnswer(final String answer, boolean isRight) {
        if (delegate != null) delegate.updateAnswer(answer, isRight);
    }

    @Keep
    public static class CompletionBean {
        private List<String> rightAnswer;
        private String userAnswer;
        /**
         * False until setAnswerRight is called.
         */
        private boolean isAnswerRight;

        public List<String> getRightAnswer() {
            return rightAnswer;
        }

        @Nullable
        public String getUserAnswer() {
            return userAnswer;
        }

        public boolean isAnswerRight() {
            return isAnswerRight;
        }

        public void setAnswerRight(boolean answerRight) {
            isAnswerRight = answerRight;
        }

        public void setRightAnswer(List<String> answer) {
            rightAnswer = answer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }
    }

    /**
     * Only stores values; no view exists until build. Numeric settings that were never set stay 0
     * and are still passed to the view.
     */
    public static class Builder {
        private CompleteListener completeListener;
        private CompletionFocusListener focusedNotify;
        private float textSize;
        private List<String> answers;
        private int formulaWidth;
        private int maxWidth;
        private String keyboard;
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder keyboard(String keyboard) {
            this.keyboard = keyboard;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder answers(List<String> answers) {
            this.answers = answers;
            return this;
        }

        public Builder formulaWidth(int formulaWidth) {
            this.formulaWidth = formulaWidth;
            return this;
        }

        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder focusedNotify(CompletionFocusListener listener) {
            this.focusedNotify = listener;
            return this;
        }

        public Builder completeListener(CompleteListener completeListener) {
            this.completeListener = completeListener;
            return this;
        }

        public CompletionView build() {
            // When ListUtils reports the answers as null or empty, the build stops with an
            // exception before any view is created.
            if (ListUtils.INSTANCE.isNullOrEmpty(answers)) {
                throw new IllegalStateException("请设置正确答案");
            }
            CompletionView view = new CompletionView(activity);
            // Must run first, because it creates the delegate that every later setter forwards to.
            // For the same reason the builder's keyboard must have been set.
            view.setKeyboard(keyboard);
            view.setTextSize(textSize);
            view.setMaxWidth(maxWidth);
            view.setFormulaWidth(formulaWidth);
            view.setAnswer(answers);
            // Listeners are forwarded as they are, including null when none were given.
            view.setFocusedNotify(focusedNotify);
            view.setCompleteListener(completeListener);
            return view;
        }
    }

    public interface CompleteListener {
        void onComplete(String input);
    }
}
