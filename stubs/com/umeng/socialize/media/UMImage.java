// Plain stand-in for a share image of the Umeng U-Share SDK (UMImage), a share service that can't
// be had here: holds its source (file, bitmap, resource id or url), thumbnail and compression
// settings.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

    /** How the image is compressed before sending. */
    public enum CompressStyle {
    }

    private final Context context;
    private final Object source;
    private UMImage thumb;
    private Bitmap.CompressFormat compressFormat;
    private CompressStyle compressStyle;

    public UMImage(Context context, File file) {
        this(context, (Object) file);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, (Object) bitmap);
    }

    public UMImage(Context context, int resId) {
        this(context, (Object) resId);
    }

    public UMImage(Context context, String url) {
        this(context, (Object) url);
    }

    private UMImage(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }

    public CompressStyle getCompressStyle() {
        return compressStyle;
    }

    public void setCompressStyle(CompressStyle compressStyle) {
        this.compressStyle = compressStyle;
    }
}
