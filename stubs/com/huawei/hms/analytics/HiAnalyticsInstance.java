// Plain stand-in for the Huawei Analytics instance (HiAnalyticsInstance), an analytics service
// that can't be had here: keeps nothing and sends nothing, and no AAID is assigned.
package com.huawei.hms.analytics;

import android.os.Bundle;

public class HiAnalyticsInstance {

    public void setAnalyticsEnabled(boolean enabled) {
    }

    public void setUserProfile(String name, String value) {
    }

    public void setUserId(String userId) {
    }

    public void onEvent(String eventName, Bundle params) {
    }

    /** The AAID request; its result (b()) is null, since no service assigns one here. */
    public AaidTask getAAID() {
        return new AaidTask();
    }

    /** Result holder of getAAID, whose obfuscated b() gives the id. */
    public static class AaidTask {
        public String b() {
            return null;
        }
    }
}
