// Stand-in for TagFlowLayout of FlowLayout (com.zhy:flowlayout-lib), which the registry does not serve: a
// FlowLayout whose children are the views of a TagAdapter, with a click listener per tag.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rebuilds all tags from the adapter on setAdapter and on each notifyDataChanged, adding each
 * adapter view directly. Unlike the library's TagFlowLayout, it wraps no TagView and keeps no
 * selected state or max_select limit.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    private final TagAdapter.OnDataChangedListener dataListener = new TagAdapter.OnDataChangedListener() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.setOnDataChangedListener(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(dataListener);
        }
        rebuild();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    private void rebuild() {
        removeAllViews();
        if (adapter != null) {
            addTags(adapter);
        }
    }

    private <T> void addTags(TagAdapter<T> tags) {
        for (int i = 0; i < tags.getCount(); i++) {
            final int position = i;
            View tag = tags.getView(this, i, tags.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }
}
