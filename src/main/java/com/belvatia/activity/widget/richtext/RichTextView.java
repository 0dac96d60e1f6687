package com.belvatia.activity.widget.richtext;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvatia.activity.image.html.HtmlImageGetter;
import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.activity.utils.ScreenUtils;
import com.belvatia.activity.widget.completion.CompletionFocusListener;
import com.belvatia.activity.widget.completion.CompletionView;
import com.kniost.library.EnhancedHtml;
import com.kniost.library.HtmlConfig;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Question text rendered from HTML through EnhancedHtml. Each input tag of the text becomes a blank:
 * a KeyboardSpan keeps its room in the line and a CompletionView is laid over that room. The tag's
 * answer attribute holds the accepted answers separated by "|", width and height size the blank,
 * and keyboard picks the input ("0" typed text, "1" operator, "2" formula, "3" English); a missing
 * keyboard means "0", and cloze text always uses the cloze blank ("99").
 */
public class RichTextView extends FrameLayout {

    public interface CompletionCompleteListener {
        /**
         * complete is true when every blank holds an answer.
         */
        void onCompletionComplete(boolean complete);
    }

    private static final List<String> KEYBOARDS = Arrays.asList("0", "1", "2", "3");

    private final AppCompatTextView textView;
    private final List<CompletionView> inputs = new ArrayList<>();
    private CompletionCompleteListener completionCompleteListener;
    private CompletionFocusListener focusedNotify;
    private float textSize = 16f;
    private int mode = 0;
    private boolean toExam = false;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new AppCompatTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        setText(text, false);
    }

    /**
     * Replaces the text and its blanks. With cloze set every blank is a cloze blank.
     */
    public void setText(String text, boolean cloze) {
        removeInputs();
        int maxWidth = ScreenUtils.Companion.getScreenWidth() - DimensionUtils.Companion.dpToPx(66f);
        HtmlConfig config = new HtmlConfig.a_2()
                .a(textView.getCurrentTextColor())
                .a(HtmlConfig.ScaleType.CUSTOM)
                .a(getResources().getDisplayMetrics().density * 0.75f)
                .a(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
                .b(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
                .a();
        List<KeyboardSpan> spans = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        Spanned spanned = EnhancedHtml.a(getContext(), text == null ? "" : text, 0,
                new HtmlImageGetter(getContext(), textView, maxWidth), new InputTagHandler(cloze, spans, widths), config, maxWidth);
        textView.setText(spanned);
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        for (int i = 0; i < spans.size(); i++) {
            KeyboardSpan span = spans.get(i);
            List<String> keys = span.getKeys() == null || span.getKeys().isEmpty()
                    ? Collections.singletonList("") : span.getKeys();
            final CompletionView input = new CompletionView.Builder(activity)
                    .keyboard(span.getKeyboard())
                    .answers(keys)
                    .formulaWidth(widths.get(i))
                    .maxWidth(maxWidth)
                    .textSize(textSize)
                    .focusedNotify(view -> {
                        if (focusedNotify != null) {
                            focusedNotify.onFocus(view);
                        }
                    })
                    .completeListener(input1 -> notifyCompletion())
                    .build();
            inputs.add(input);
            addView(input, new LayoutParams(0, 0));
            span.setListener(rect -> placeInput(input, rect));
        }
    }

    /**
     * Moves a blank over the room its span keeps, once the text has been laid out and drawn.
     */
    private void placeInput(final CompletionView input, RectF rect) {
        final int left = Math.round(rect.left) + textView.getPaddingLeft();
        final int top = Math.round(rect.top) + textView.getPaddingTop();
        final int width = Math.round(rect.width());
        final int height = Math.round(rect.height());
        LayoutParams lp = (LayoutParams) input.getLayoutParams();
        if (lp.leftMargin == left && lp.topMargin == top && lp.width == width && lp.height == height) {
            return;
        }
        post(() -> {
            LayoutParams params = (LayoutParams) input.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.width = width;
            params.height = height;
            input.setLayoutParams(params);
        });
    }

    private void notifyCompletion() {
        if (completionCompleteListener == null) {
            return;
        }
        boolean complete = true;
        for (CompletionView input : inputs) {
            if (TextUtils.isEmpty(input.getCurrentInput())) {
                complete = false;
                break;
            }
        }
        completionCompleteListener.onCompletionComplete(complete);
    }

    private void removeInputs() {
        for (CompletionView input : inputs) {
            removeView(input);
        }
        inputs.clear();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The user's answer, right answers and result of every blank, in text order.
     */
    public List<CompletionView.CompletionBean> getUserResults() {
        List<CompletionView.CompletionBean> results = new ArrayList<>();
        for (CompletionView input : inputs) {
            results.add(input.getResultModel());
        }
        return results;
    }

    /**
     * Shows answers kept earlier, blank by blank. In an exam they stay editable and ungraded;
     * otherwise each blank is locked and marked right or wrong.
     */
    public void setUserResults(List<CompletionView.CompletionBean> results) {
        if (results == null) {
            return;
        }
        for (int i = 0; i < results.size() && i < inputs.size(); i++) {
            String answer = results.get(i).getUserAnswer();
            inputs.get(i).setUserAnswer(answer == null ? "" : answer, toExam);
        }
    }

    /**
     * True when every blank holds a right answer.
     */
    public boolean allInputsValid() {
        for (CompletionView input : inputs) {
            if (!input.isInputComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Locks every blank and marks it right or wrong; an exam shows no marks.
     */
    public void clearInputs() {
        if (toExam) {
            return;
        }
        for (CompletionView input : inputs) {
            input.clearInput();
        }
    }

    /**
     * Shows content in the blank at position (a cloze blank shows the chosen option).
     */
    public void setDetailItemContent(int position, String content) {
        if (position >= 0 && position < inputs.size()) {
            inputs.get(position).setDetailItemContent(content);
        }
    }

    public void setCompletionCompleteListener(CompletionCompleteListener listener) {
        completionCompleteListener = listener;
    }

    public void setFocusedNotify(CompletionFocusListener listener) {
        focusedNotify = listener;
    }

    /**
     * Size in dp of the text and of blanks made afterwards.
     */
    public void setTextSize(float size) {
        textSize = size;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean getToExam() {
        return toExam;
    }

    public void setToExam(boolean toExam) {
        this.toExam = toExam;
    }

    /**
     * Drops the blanks and listeners, as when the page that showed the text goes away.
     */
    public void reset() {
        completionCompleteListener = null;
        focusedNotify = null;
        removeInputs();
        textView.setText("");
    }

    /**
     * Puts a KeyboardSpan over a placeholder for each input tag and collects the spans in order.
     */
    private final class InputTagHandler implements EnhancedHtml.d_2 {
        private final boolean cloze;
        private final List<KeyboardSpan> spans;
        private final List<Integer> widths;
        private int start;
        private List<String> keys;
        private String keyboard;
        private int width;
        private int height;

        InputTagHandler(boolean cloze, List<KeyboardSpan> spans, List<Integer> widths) {
            this.cloze = cloze;
            this.spans = spans;
            this.widths = widths;
        }

        @Override
        public void a(boolean opening, String tag, Attributes attributes, Editable output, XMLReader reader) {
            if (!"input".equalsIgnoreCase(tag)) {
                return;
            }
            if (opening) {
                String answer = attributes == null ? null : attributes.getValue("", "answer");
                keys = TextUtils.isEmpty(answer) ? new ArrayList<>() : Arrays.asList(answer.split("\\|"));
                String board = attributes == null ? null : attributes.getValue("", "keyboard");
                keyboard = cloze ? "99" : (KEYBOARDS.contains(board) ? board : "0");
                width = parseInt(attributes == null ? null : attributes.getValue("", "width"));
                height = parseInt(attributes == null ? null : attributes.getValue("", "height"));
                start = output.length();
                output.append("\u3000\u3000");
            } else {
                KeyboardSpan span = new KeyboardSpan(getContext(), keys, keyboard, width, height, start, output.length());
                output.setSpan(span, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans.add(span);
                widths.add(width);
            }
        }

        private int parseInt(String value) {
            try {
                return value == null ? 0 : (int) Float.parseFloat(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
