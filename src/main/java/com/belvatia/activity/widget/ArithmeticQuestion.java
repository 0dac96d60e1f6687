/*
 * Lays out one fill-in arithmetic question as a horizontal row. The stem's "#A#" marker becomes a
 * BlankView, and the text around it becomes bold TextViews. Before adding children, layoutQuestion
 * shrinks one shared text size until the stem plus the blank fit within the screen width less 60
 * dp. Input from appendInput and deleteLastChar goes into the last blank added, capped at the
 * expected answer's length, and getResult reads it back.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvatia.activity.data.model.tools.SectionBean;
import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.activity.utils.ScreenUtils;
import com.belvatia.xxb.composition.R;

/**
 * desc   :运算符问题
 */
public class ArithmeticQuestion extends LinearLayout {

    private SectionBean.TopicBean question;
    private TextView answerView;
    private Context context;
    private TextPaint paint;
    /**
     * Set to the screen width minus 60 dp, taken once at construction; the fitting loop requires
     * stem plus blank to be narrower than this.
     */
    private int maxWidth;

    public ArithmeticQuestion(Context context) {
        this(context, null);
    }

    public ArithmeticQuestion(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArithmeticQuestion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        maxWidth = ScreenUtils.Companion.getScreenWidth() - DimensionUtils.Companion.dpToPx(60);
    }

    public void setQuestion(SectionBean.TopicBean question) {
        this.question = question;
        // A null question or an empty stem returns early and leaves any earlier children in place.
        if (question == null || TextUtils.isEmpty(question.getStem())) {
            return;
        }
        setGravity(Gravity.CENTER_VERTICAL);
        layoutQuestion();
    }

    private void layoutQuestion() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // Starts at 28 and decrements before measuring, so 27 sp is the first size tried and each
        // failed fit steps down by one sp.
        int textSize = 28;
        int answerWidth;
        while (true) {
            textSize--;
            paint.setTextSize(DimensionUtils.Companion.spToPx(textSize));
            // The blank is budgeted as the answer text's width plus 20 dp; addBlank later uses
            // this value as its minimum width.
            answerWidth = (int) measureText(paint, question.getAns()) + DimensionUtils.Companion.dpToPx(20);
            int stemWidth = (int) measureText(paint, question.getStem().replace("#A#", ""));
            // For example, with maxWidth 1000 px, a 27 sp pass giving a 150 px blank and a 900 px
            // stem totals 1050 and fails, so 26 sp is measured next.
            if (answerWidth + stemWidth < maxWidth) {
                break;
            }
        }
        // The marker is found before symbols are swapped. Each swap replaces one character with
        // one character, so the index still matches the rewritten stem.
        int index = question.getStem().indexOf("#A#");
        // Rewrites the question bean itself, turning * into × and ! into ÷ for display; the widths
        // above were measured on the original characters.
        question.setStem(question.getStem().replaceAll("\\*", "×")
                .replaceAll("!", "÷"));
        // When the marker is at the start, the blank comes first, then the rest of the stem.
        if (index == 0) {
            addBlank(textSize, answerWidth);
            addText(question.getStem().replace("#A#", ""), textSize);
        } else if (index < question.getStem().length() - 3) {
            String[] split = question.getStem().split("#A#");
            addText(split[0], textSize);
            addBlank(textSize, answerWidth);
            if (split.length > 1) {
                addText(split[1], textSize);
            }
        } else {
            // When the marker is the last three characters, the text comes first, then a trailing
            // blank.
            addText(question.getStem().replace("#A#", ""), textSize);
            addBlank(textSize, answerWidth);
        }
    }

    private float measureText(TextPaint paint, String text) {
        return paint.measureText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * BlankView sets its own type-based minimum width, which the measured answer width set here
     * replaces. answerView keeps only the most recent blank.
     */
    private void addBlank(int textSize, int width) {
        answerView = new BlankView(context, question.getType(), textSize);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        answerView.setMinWidth(width);
        addView(answerView, params);
    }

    private TextView addText(String text, int textSize) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The int overload takes sp, which matches the sp size used when measuring.
        textView.setTextSize(textSize);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void appendInput(String numKey) {
        if (answerView == null) {
            return;
        }
        String result = answerView.getText().toString() + numKey;
        // Caps input at the answer's length. With answer "12", typing 1 then 2 fills the blank and
        // any further key is ignored.
        if (result.length() <= question.getAns().length()) {
            answerView.setText(answerView.getText().toString() + numKey);
        }
    }

    public void deleteLastChar() {
        if (answerView == null) {
            return;
        }
        if (answerView.getText().toString().length() == 0) {
            return;
        }
        answerView.setText(answerView.getText().toString().subSequence(0, (answerView.getText().toString().length()) - 1).toString());
    }

    /**
     * Returns an empty string until a blank has been laid out.
     */
    public String getResult() {
        if (answerView == null) {
            return "";
        } else {
            return answerView.getText().toString();
        }
    }
}
