// Plain stand-in for the notification settings of the Qiyu customer-service chat SDK, a chat
// service that can't be had here.
package com.qiyukf.unicorn.api;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public int notificationSmallIconId;
    public Class<? extends Activity> notificationEntrance;
}
