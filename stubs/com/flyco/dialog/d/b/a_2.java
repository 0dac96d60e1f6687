// Stand-in for FlycoDialog's BaseDialog under the build-renamed name the app's dialogs extend
// (com.flyco.dialog:FlycoDialog_Lib, not served by the registry): a() is the content view, b() binds it before
// each show, c()/b(float) set the width/height share, b(anim)/a(anim) the show/dismiss animations, b_4 the context.
package com.flyco.dialog.d.b;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;

public abstract class a_2<T extends a_2<T>> extends BaseDialog<T> {

    protected Context b_4;
    private d.b.a.a showAnimation;
    private d.b.a.a dismissAnimation;
    private View content;
    private boolean dismissing;

    public a_2(Context context) {
        super(context);
        b_4 = context;
    }

    public abstract View a();

    public abstract void b();

    @Override
    public final View onCreateView() {
        content = a();
        return content;
    }

    @Override
    public final void setUiBeforShow() {
        b();
    }

    public T c(float widthShare) {
        return widthScale(widthShare);
    }

    @SuppressWarnings("unchecked")
    public T b(float heightShare) {
        heightScale = heightShare;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T b(d.b.a.a animation) {
        showAnimation = animation;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T a(d.b.a.a animation) {
        dismissAnimation = animation;
        return (T) this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (showAnimation != null && content != null) {
            showAnimation.play(content, null);
        }
    }

    /** With a dismiss animation the window closes when the animation ends. */
    @Override
    public void dismiss() {
        if (dismissAnimation == null || content == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        dismissAnimation.play(content, new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                closeWindow();
            }
        });
    }

    private void closeWindow() {
        super.dismiss();
    }
}
