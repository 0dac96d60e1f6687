/*
 * Wraps one item view as its first child and shows state by swapping that child's background:
 * normal, selected, right or wrong. setSelected is overridden to change only the child's
 * background without calling the superclass, so the wrapper's own selected state stays as it was.
 * getContent reads the child's text, or its first child's text when the child is a group.
 */
package com.belvatia.activity.widget.clicksetpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvatia.xxb.composition.R;

public class FlowView extends FrameLayout {

    private int selectedBackground = R.drawable.bg_click_set_selected;
    private int normalBackground = R.drawable.bg_click_set_normal;
    private int rightBackground = R.drawable.bg_click_set_right;
    private int wrongBackground = R.drawable.bg_click_set_wrong;

    public FlowView(@NonNull Context context) {
        this(context, null);
    }

    public FlowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns empty text when there is no child or the child is of neither type; for a group, its
     * first child must be a TextView.
     */
    public String getContent() {
        if (getFlowView() == null) {
            return "";
        }
        if (getFlowView() instanceof ViewGroup) {
            TextView textView = (TextView) ((ViewGroup)getFlowView()).getChildAt(0);
            return textView.getText().toString();
        }
        if (getFlowView() instanceof TextView) {
            TextView textView = (TextView) getFlowView();
            return textView.getText().toString();
        }
        return "";
    }

    /**
     * First child, or null when empty.
     */
    public View getFlowView() {
        return getChildAt(0);
    }

    /**
     * true shows rightBackground and false shows wrongBackground; with no child nothing changes.
     */
    public void setResult(boolean right) {
        if (getFlowView() == null) {
            return;
        }

        if (right) {
            getFlowView().setBackgroundResource(rightBackground);
        } else {
            getFlowView().setBackgroundResource(wrongBackground);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (getFlowView() == null) {
            return;
        }
        if (selected) {
            getFlowView().setBackgroundResource(selectedBackground);
        } else {
            getFlowView().setBackgroundResource(normalBackground);
        }
    }
}
