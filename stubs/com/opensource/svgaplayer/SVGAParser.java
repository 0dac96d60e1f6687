// Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer), which the registry does not serve. This
// stand-in reads no animation file format, so b(asset, completion) always reports an error, on the main thread
// as the library reports its results.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** ParseCompletion under its build-renamed name: a() is onComplete. */
    public interface c_2 {
        void a(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    /** Decodes an animation from the app's assets. */
    public void b(String assetName, final ParseCompletion completion) {
        failLater(new Runnable() {
            @Override
            public void run() {
                completion.onError();
            }
        });
    }

    public void b(String assetName, final c_2 completion) {
        failLater(new Runnable() {
            @Override
            public void run() {
                completion.onError();
            }
        });
    }

    private static void failLater(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
