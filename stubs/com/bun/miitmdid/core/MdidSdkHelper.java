// Plain stand-in for the MSA device-identifier (OAID) SDK (MdidSdkHelper), a device service that
// can't be had here. No id is supported: InitSdk returns the unsupported-device code and the
// listener is not called.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    /** Failure code of InitSdk here (one of those the app checks): ids are not supported. */
    public static final int UNSUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return UNSUPPORTED;
    }
}
