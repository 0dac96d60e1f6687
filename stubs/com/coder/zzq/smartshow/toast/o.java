// Stand-in for SmartShow's toast entry under its build-renamed name (com.coder.zzq:smartshow, not served by the
// registry): o.a() is the shared toast setting; b(color) sets the background colour, a(colorRes) the text
// colour, a(size) the text size in sp, apply() makes them the look of later toasts; a(text) shows an
// android.widget.Toast with the text.
package com.coder.zzq.smartshow.toast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.zzq.smartshow.core.SmartShow;

public final class o implements i {

    private static final o SETTING = new o();

    private Integer pendingBackground;
    private Integer pendingTextColorRes;
    private Float pendingTextSize;
    private Integer background;
    private Integer textColorRes;
    private Float textSize;

    private o() {
    }

    public static o a() {
        return SETTING;
    }

    public o b(int backgroundColor) {
        pendingBackground = backgroundColor;
        return this;
    }

    public o a(int textColorResId) {
        pendingTextColorRes = textColorResId;
        return this;
    }

    public o a(float textSizeSp) {
        pendingTextSize = textSizeSp;
        return this;
    }

    public void apply() {
        background = pendingBackground;
        textColorRes = pendingTextColorRes;
        textSize = pendingTextSize;
    }

    @Override
    public void a(CharSequence text) {
        Context context = SmartShow.getContext();
        if (context == null) {
            throw new IllegalStateException("SmartShow.init has not been called");
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Recent platforms draw text toasts themselves and give no view to style.
        View view = toast.getView();
        if (view != null) {
            if (background != null && view.getBackground() != null) {
                view.getBackground().setTintList(ColorStateList.valueOf(background));
            }
            TextView message = view.findViewById(android.R.id.message);
            if (message != null) {
                if (textColorRes != null) {
                    message.setTextColor(context.getColor(textColorRes));
                }
                if (textSize != null) {
                    message.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
            }
        }
        toast.show();
    }
}
