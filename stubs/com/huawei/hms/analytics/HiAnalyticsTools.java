// Plain stand-in for the log switch of Huawei Analytics (HiAnalyticsTools), an analytics service
// that can't be had here: there is nothing to log.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    public static void enableLog() {
    }
}
