// Plain stand-in for the options of the Qiyu customer-service chat SDK, a chat service that can't
// be had here: the settings the app fills in at init.
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
}
