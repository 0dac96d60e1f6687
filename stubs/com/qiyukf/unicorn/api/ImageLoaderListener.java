// Plain stand-in for the image-load result listener of the Qiyu customer-service chat SDK, a chat
// service that can't be had here.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable error);
}
