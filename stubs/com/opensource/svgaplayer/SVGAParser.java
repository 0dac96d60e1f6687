// Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer), which the registry does not serve. This
// stand-in reads no animation file format: every animation it is asked for decodes to an empty one (no frames),
// reported on the main thread as the library reports its results, so the app's code goes on as after playing it.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    /** Decodes an animation from the app's assets: here always an empty one. */
    public void b(String assetName, final ParseCompletion completion) {
        reportLater(new Runnable() {
            @Override
            public void run() {
                completion.onComplete(new SVGAVideoEntity());
            }
        });
    }

    private static void reportLater(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
