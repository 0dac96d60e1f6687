// Plain stand-in for the share targets of the Umeng U-Share SDK, a share service that can't be had
// here: the two WeChat targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
