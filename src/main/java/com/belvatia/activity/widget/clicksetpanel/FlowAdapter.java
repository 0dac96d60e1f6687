/*
 * Supplies the count, items and item views that ClickSetOptionLayout wraps in FlowView tiles,
 * after that layout registers through setObserver.
 */
package com.belvatia.activity.widget.clicksetpanel;

import android.view.View;

public abstract class FlowAdapter<T> {

    public abstract int getCount();

    public abstract T getItem(int position);

    public abstract View getView(FlowLayout parent, int position, T t);

    public interface AdapterObserver {

    }

    public abstract void setObserver(AdapterObserver observer);

}
