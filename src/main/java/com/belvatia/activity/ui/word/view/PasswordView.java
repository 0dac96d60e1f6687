/*
 * Custom view for spelling a word one character at a time. setOriginalWord sets the target and
 * draws one underline per character. inputChar appends characters and removes one underline for
 * each, and deleteLastChar removes the last character and puts an underline back. When the typed
 * text reaches the target length it is compared with the target, coloured and iconed as right or
 * wrong, and the delete button is disabled before the listener gets the result.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvatia.xxb.composition.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PasswordView extends LinearLayout{
    /**
     * Stays 0 until setOriginalWord receives a non-empty word, so inputChar ignores every
     * character before that.
     */
    private int wordLength;
    private StringBuilder inputBuffer;
    private String originalWord;
    TextView wordView;
    LinearLayout underlineContainer;
    RelativeLayout fillView;
    ImageView deleteButton;
    private PasswordListener passwordListener;

    private Context context;
    private LayoutParams underlineParams;

    public PasswordView(Context context) {
        this(context, null);
    }

    private void initView() {
        View itemView = inflate(context, R.layout.layout_pass_word, this);
        wordView = (TextView) itemView.findViewById(R.id.tv_word);
        underlineContainer = (LinearLayout) itemView.findViewById(R.id.ll_underline);
        fillView = (RelativeLayout) itemView.findViewById(R.id.rl_fill);
        deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
        // LayoutParams sizes are raw pixels, so each underline is 40 by 8 px with a 10 px gap on
        // its right, whatever the screen density.
        underlineParams = new LayoutParams(40, 8);
        underlineParams.rightMargin = 10;

        inputBuffer = new StringBuilder();
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                deleteLastChar();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private View createUnderlineView() {
        View underline = new View(context);
        underline.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
        return underline;
    }

    private void addUnderline() {
        underlineContainer.addView(createUnderlineView(), underlineParams);
    }

    private void addUnderlines(int count) {
        for (int i = 0; i < count; i++) {
            addUnderline();
        }
    }

    /**
     * All underlines are identical, so removing the first child just shortens the row; it does
     * nothing when the row is empty.
     */
    private void removeUnderline() {
        if (underlineContainer.getChildCount() > 0) {
            underlineContainer.removeViewAt(0);
        }
    }

    /**
     * Also run by the delete button. Each removed character gets its underline back, so typed
     * characters plus underlines stay at wordLength. The colour and icon set when a verdict was
     * reached are not reset here.
     */
    void deleteLastChar() {
        if (inputBuffer.length() > 0) {
            String deleteChar = inputBuffer.substring(inputBuffer.length() - 1);
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            wordView.setText(inputBuffer.toString());
            addUnderline();
            if (passwordListener != null) {
                passwordListener.onDelete(deleteChar);
            }
        }
    }

    /**
     * A null or empty word is ignored and the previous word is kept. Underlines are added on top
     * of any already present, and typed input is not cleared.
     */
    public void setOriginalWord(String originalWord) {
        if (!TextUtils.isEmpty(originalWord)) {
            this.originalWord = originalWord;
            wordLength = originalWord.length();
            // For example, a 12-letter word is shown at text size 20 and a 9-letter word at 25.
            if (wordLength >= 10){
                wordView.setTextSize(20);
            } else {
                wordView.setTextSize(25);
            }
            addUnderlines(wordLength);
        }
    }

    public void setPasswordListener(PasswordListener listener) {
        this.passwordListener = listener;
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void inputChar(String str) {
        // Ignored when str is empty or the buffer already holds wordLength characters.
        if (!TextUtils.isEmpty(str) && inputBuffer.length() < wordLength) {
            inputBuffer.append(str);
            // One underline disappears per call, whatever the length of str.
            removeUnderline();
            wordView.setText(inputBuffer);
            // The verdict is reached only when the length equals wordLength exactly. For example,
            // with "cat" the third accepted character triggers the comparison.
            if (inputBuffer.length() == wordLength) {
                boolean result;
                // An exact, case-sensitive comparison, so "Cat" against "cat" gives a wrong
                // answer.
                if (TextUtils.equals(inputBuffer.toString(), originalWord)) {
                    result = true;
                    wordView.setTextColor(ContextCompat.getColor(getContext(), R.color.answer_right));
                    deleteButton.setImageResource(R.mipmap.tools_ic_spell_right);
                } else {
                    result = false;
                    wordView.setTextColor(ContextCompat.getColor(getContext(), R.color.answer_wrong));
                    deleteButton.setImageResource(R.mipmap.tools_ic_spell_wrong);
                }
                // Stops taps on the delete button from undoing an answer that has already been
                // judged.
                deleteButton.setEnabled(false);
                if (passwordListener != null) {
                    passwordListener.onResult(result);
                }
            }
        }
    }

    /**
     * onResult fires when the typed text reaches the full length, and onDelete receives the
     * character just removed.
     */
    public interface PasswordListener {
        void onResult(boolean right);
        void onDelete(String deleteChar);
    }
}
