// Plain stand-in for the Walle channel reader (WalleChannelReader), which reads the channel written
// into a signed APK; no such APK is here, so there is no channel: returns null.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
