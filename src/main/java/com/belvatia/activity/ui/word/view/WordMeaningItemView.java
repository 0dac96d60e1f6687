/*
 * Row view showing a pos label and an acceptation text, inflated from its layout once on
 * construction. setMeaning sets both, and setPos and setAcceptation set one each. Each setter
 * skips a view that was not found in the layout.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvatia.xxb.composition.R;

public class WordMeaningItemView extends LinearLayout {
    private TextView posView;
    private TextView acceptationView;

    public WordMeaningItemView(Context context) {
        this(context, null);
    }

    /**
     * This is the constructor XML inflation calls. Every constructor funnels into the
     * three-argument one, so the layout is inflated exactly once.
     */
    public WordMeaningItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordMeaningItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's views as children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_word_meaning_item, this);
        posView = (TextView) findViewById(R.id.tv_back_word_study_meaning_pos);
        acceptationView = (TextView) findViewById(R.id.tv_back_word_study_meaning_acceptation);
    }

    public void setMeaning(String pos, String acceptation) {
        // Null only if the inflated layout lacks the ID, in which case the text is silently
        // dropped.
        if (posView != null) {
            posView.setText(pos);
        }
        if (acceptationView != null) {
            acceptationView.setText(acceptation);
        }
    }

    public void setPos(String pos) {
        if (posView != null) {
            posView.setText(pos);
        }
    }

    public void setAcceptation(String acceptation) {
        if (acceptationView != null) {
            acceptationView.setText(acceptation);
        }
    }
}
