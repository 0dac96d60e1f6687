// Plain stand-in for the share-result listener of the Umeng U-Share SDK, a share service that
// can't be had here.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable error);

    void onCancel(SHARE_MEDIA platform);
}
