// Plain stand-in for the entry point of Huawei Analytics (HiAnalytics), an analytics service that
// can't be had here: hands out an instance that keeps and sends nothing.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private static final HiAnalyticsInstance INSTANCE = new HiAnalyticsInstance();

    public static HiAnalyticsInstance getInstance(Context context) {
        return INSTANCE;
    }
}
