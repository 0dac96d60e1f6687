// Plain stand-in for the loader of the MSA device-identifier (OAID) SDK (JLibrary), a device
// service that can't be had here: there is no native library to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
