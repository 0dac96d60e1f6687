// Plain stand-in for the one-key carrier login manager of the Shanyan SDK (obfuscated name a_2), a
// carrier service that can't be had here. One-key login is unavailable: init, prefetch and opening
// the login page all report a failure code, so the app falls back to its own phone + SMS-code login.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.f.d_2;
import com.chuanglan.shanyan_sdk.f.e_2;
import com.chuanglan.shanyan_sdk.f.g;
import com.chuanglan.shanyan_sdk.f.h;
import com.chuanglan.shanyan_sdk.g.b_2;

public class a_2 {

    /** Failure code of every request: no carrier one-key login here (success codes are 1000/1002). */
    public static final int CODE_UNAVAILABLE = 1099;
    private static final String MESSAGE_UNAVAILABLE = "one-key login is not available here";

    private static final a_2 INSTANCE = new a_2();

    private b_2 config;
    private com.chuanglan.shanyan_sdk.f.a_2 privacyListener;

    /** The shared manager. */
    public static a_2 c() {
        return INSTANCE;
    }

    /** Init: reports failure, since there is no carrier service to register with. */
    public void a(Context context, String appId, e_2 listener) {
        if (listener != null) {
            listener.a(CODE_UNAVAILABLE, MESSAGE_UNAVAILABLE);
        }
    }

    /** Prefetch of the phone number: reports failure, no number can be had. */
    public void a(d_2 listener) {
        if (listener != null) {
            listener.a(CODE_UNAVAILABLE, MESSAGE_UNAVAILABLE);
        }
    }

    /**
     * Opens the one-key login page: the page can't open, so the open listener gets the failure
     * code and the login listener is never called.
     */
    public void a(boolean autoFinish, h openListener, g loginListener) {
        if (openListener != null) {
            openListener.a(CODE_UNAVAILABLE, MESSAGE_UNAVAILABLE);
        }
    }

    /** Closes the login page; none is ever open here. */
    public void a() {
    }

    /** Hides the login page's loading view; none is ever shown here. */
    public void b() {
    }

    /** Keeps the page layout for the next open. */
    public void a(b_2 config) {
        this.config = config;
    }

    /** Keeps the listener of the page's agreement checkbox; with no page it never fires. */
    public void a(com.chuanglan.shanyan_sdk.f.a_2 listener) {
        this.privacyListener = listener;
    }
}
