// Stand-in for TagAdapter of FlowLayout (com.zhy:flowlayout-lib), which the registry does not serve: supplies one
// view per item of a list to a TagFlowLayout, which rebuilds its tags on notifyDataChanged().
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> data;
    private OnDataChangedListener listener;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }
}
