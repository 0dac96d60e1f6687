// Stand-in for SmartShow's entry point (com.coder.zzq:smartshow), which the registry does not serve: keeps the
// application context that its toasts are shown with.
package com.coder.zzq.smartshow.core;

import android.app.Application;
import android.content.Context;

public final class SmartShow {

    private static Context context;

    private SmartShow() {
    }

    public static void init(Application application) {
        context = application;
    }

    /** The context given to init, or null before init. */
    public static Context getContext() {
        return context;
    }
}
