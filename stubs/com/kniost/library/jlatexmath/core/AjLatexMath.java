// Stand-in for kniost's AjLatexMath (LaTeX rendering set-up of the kniost HTML/LaTeX library), which the
// registry does not serve: init only keeps the context; no LaTeX is rendered here.
package com.kniost.library.jlatexmath.core;

import android.content.Context;

public final class AjLatexMath {

    private static Context context;

    private AjLatexMath() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
