// Plain stand-in for the platform settings of the Umeng U-Share SDK (PlatformConfig), a share
// service that can't be had here: keeps the keys and file-provider authorities the app sets.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinId;
    private static String weixinSecret;
    private static String wxFileProvider;
    private static String qqZoneId;
    private static String qqZoneKey;
    private static String qqFileProvider;

    public static synchronized void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static synchronized void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static synchronized void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static synchronized void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
