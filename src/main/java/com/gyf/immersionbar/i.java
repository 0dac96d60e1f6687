/*
 * Runnable that keeps a g tied to one host and reacts to its configuration changes; hosts are an
 * Activity, a support Fragment or DialogFragment, or a platform Fragment or DialogFragment. p
 * forwards lifecycle calls here: a(Configuration) on creation, b(Configuration) on changes, c() on
 * resume and b() on destroy. On a change, c(Configuration) passes orientation and rotation flags
 * to the c_2 field and posts this object to the decor view. run then adds more values and hands
 * the same c_2 to the m field.
 */
package com.gyf.immersionbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

class i implements Runnable {

    //沉浸式状态栏
    private g a;
    /**
     * Fetched from a.d().N on each c(Configuration). run uses it unchecked, which is why
     * c(Configuration) returns before posting when it is null.
     */
    private m c;
    /**
     * Created on the first c(Configuration), reused on later changes and cleared in b().
     */
    private c_2 b;
    /**
     * Starts at 0; run fills it once from k.b when a navigation bar is reported, then keeps it.
     */
    private int d;

    i(Object object) {
        // a is set only for the host types tested here; any other object leaves it null, and every
        // method then does nothing (a() returns null).
        if (object instanceof Activity) {
            if (a == null) {
                a = new g((Activity) object);
            }
        } else if (object instanceof Fragment) {
            if (a == null) {
                // DialogFragment is tested before Fragment because it is a subclass and would
                // otherwise take the plain Fragment branch.
                if (object instanceof DialogFragment) {
                    a = new g((DialogFragment) object);
                } else {
                    a = new g((Fragment) object);
                }
            }
        } else if (object instanceof android.app.Fragment) {
            if (a == null) {
                // Same subclass-first order for the platform fragment types.
                if (object instanceof android.app.DialogFragment) {
                    a = new g((android.app.DialogFragment) object);
                } else {
                    a = new g((android.app.Fragment) object);
                }
            }
        }
    }

    public g a() {
        return a;
    }

    void b() {
        // Releasing a also nulls it, so a run still queued afterwards sees a null a and returns at
        // once.
        b = null;
        if (a != null) {
            a.o();
            a = null;
        }
    }

    void c() {
        if (a != null) {
            a.p();
        }
    }

    @Override
    public void run() {
        // Ends here for a run queued after b() or when no Activity is available.
        if (a == null || a.b() == null) {
            return;
        }
        Activity activity = a.b();
        a_2 metrics = new a_2(activity);
        b.e(metrics.d());
        b.c(metrics.e());
        b.b(metrics.b());
        b.c(metrics.c());
        b.a(metrics.a());
        boolean hasNavigationBar = k.d(activity);
        b.d(hasNavigationBar);
        // Guarded by d == 0, so k.b and b.d(int) run only on the first run that sees a navigation
        // bar.
        if (hasNavigationBar && d == 0) {
            d = k.b(activity);
            b.d(d);
        }
        c.a(b);
    }

    void a(Configuration configuration) {
        c(configuration);
    }

    private void c(Configuration configuration) {
        // Needs a, a true a.m() and API 19 (KITKAT) or later; otherwise nothing is passed or
        // posted.
        if (a != null && a.m() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            c = a.d().N;
            if (c == null) {
                return;
            }
            Activity activity = a.b();
            if (b == null) {
                b = new c_2();
            }
            // True only for ORIENTATION_PORTRAIT; landscape and undefined both give false.
            b.e(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // ROTATION_90 gives a(true) and b(false), ROTATION_270 the reverse, and 0 or 180 set
            // both false.
            if (rotation == Surface.ROTATION_90) {
                b.a(true);
                b.b(false);
            } else if (rotation == Surface.ROTATION_270) {
                b.a(false);
                b.b(true);
            } else {
                b.a(false);
                b.b(false);
            }
            // Posting runs run later on the view's thread rather than inside this call.
            activity.getWindow().getDecorView().post(this);
        }
    }

    void b(Configuration configuration) {
        if (a != null) {
            // Unlike a(Configuration), this first hands the configuration to a, then does the same
            // flag passing and posting.
            a.a(configuration);
            c(configuration);
        }
    }
}
