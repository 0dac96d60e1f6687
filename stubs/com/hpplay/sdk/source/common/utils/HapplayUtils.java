// Plain stand-in for the utilities of the Lelink screen-casting SDK (HapplayUtils), a casting
// service that can't be had here: holds the Application given to the SDK's init info.
package com.hpplay.sdk.source.common.utils;

import android.app.Application;

public class HapplayUtils {

    private static volatile Application application;

    /** Set by LelinkSourceSDK.setSdkInitInfo. */
    public static void setApplication(Application app) {
        application = app;
    }

    /** The Application the SDK was given, or null before its init info is set. */
    public static Application getApplication() {
        return application;
    }
}
