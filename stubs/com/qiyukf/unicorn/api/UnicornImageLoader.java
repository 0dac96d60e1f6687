// Plain stand-in for the image-loader hook of the Qiyu customer-service chat SDK, a chat service
// that can't be had here. The app supplies the implementation.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
