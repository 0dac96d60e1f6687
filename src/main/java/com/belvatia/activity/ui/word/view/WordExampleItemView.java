/*
 * Row view for one example sentence, showing a number, an English line and a Chinese line from a
 * layout inflated at construction. setExample fills all three at once, and the other setters fill
 * one each. Every setter skips a field whose view was not found in the layout.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatia.xxb.composition.R;

public class WordExampleItemView extends RelativeLayout {
    private TextView noView;
    private TextView englishView;
    private TextView chineseView;
    
    /**
     * Only a Context constructor exists, so the view is built in code; XML inflation needs a
     * constructor that also takes an AttributeSet.
     */
    public WordExampleItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_word_example_item, this);
        noView = (TextView) findViewById(R.id.tv_back_word_study_item_no);
        englishView = (TextView) findViewById(R.id.tv_back_word_study_item_english);
        chineseView = (TextView) findViewById(R.id.tv_back_word_study_item_chinese);
    }

    public void setExample(String num, String english, String chinese) {
        // findViewById returns null when the layout lacks that ID, and this check turns the update
        // into a no-op instead of a crash.
        if (noView != null) {
            noView.setText(num);
        }
        if (englishView != null) {
            englishView.setText(english);
        }
        if (chineseView != null) {
            chineseView.setText(chinese);
        }
    }

    public void setNoSting(String num) {
        if (noView != null) {
            noView.setText(num);
        }
    }

    public void setEnglishString(String english) {
        if (englishView != null) {
            englishView.setText(english);
        }
    }

    public void setChineseString(String chinese) {
        if (chineseView != null) {
            chineseView.setText(chinese);
        }
    }
}
