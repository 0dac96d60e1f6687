/*
 * Binds each key label into a row's tv_key view and sets its size. The delete label gets
 * deleteTextSize and every other key gets keyTextSize, both in sp through
 * TextView.setTextSize(int).
 */
package com.belvatia.activity.widget;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvatia.xxb.composition.R;

import java.util.List;

public class ArithmeticKeyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * These are the defaults kept when the keyboard passes no nonzero override: 47 sp for ordinary
     * keys and 27 sp for the delete key.
     */
    private int keyTextSize = 47;
    private int deleteTextSize = 27;

    public ArithmeticKeyAdapter(@LayoutRes int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_key, item);
        if (TextUtils.equals("删除", item)) {
            TextView tv = (TextView) helper.getView(R.id.tv_key);
            if (tv != null) {
                tv.setTextSize(deleteTextSize);
            }
        } else {
            TextView tv = (TextView) helper.getView(R.id.tv_key);
            if (tv != null) {
                tv.setTextSize(keyTextSize);
            }
        }
    }

    /**
     * Only changes the value read by later convert calls. Rows already bound keep their old size
     * until they are bound again.
     */
    public void setKeyTextSize(int keyTextSize) {
        this.keyTextSize = keyTextSize;
    }

    public void setDeleteTextSize(int deleteTextSize) {
        this.deleteTextSize = deleteTextSize;
    }
}
