// Stand-in for FlycoDialog's BaseDialog (com.flyco.dialog:FlycoDialog_Lib), which the registry does not serve:
// a Dialog whose subclass supplies the content view (onCreateView) and binds it before each show
// (setUiBeforShow); the window width is a share of the screen width.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    /** Share of the screen width (and height) the window takes; 0 leaves the side to its content. */
    protected float widthScale;
    protected float heightScale;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float scale) {
        widthScale = scale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = onCreateView();
        setContentView(content != null ? content : new FrameLayout(getContext()));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int width = widthScale > 0 ? (int) (metrics.widthPixels * widthScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = heightScale > 0 ? (int) (metrics.heightPixels * heightScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
        }
    }
}
