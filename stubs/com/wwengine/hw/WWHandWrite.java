// Plain stand-in for the WWEngine handwriting recognizer (WWHandWrite), a native engine that can't
// be had here. It takes the data file the app loads, and recognition returns no candidates.
package com.wwengine.hw;

import android.content.Context;

import java.util.Arrays;

public class WWHandWrite {

    /** Binds the engine to the app; nothing to bind here. */
    public static void apkBinding(Context context) {
    }

    /** Takes the recognition data; 0 when data was given, -1 otherwise. */
    public static int hwInit(byte[] data, int mode) {
        return data == null ? -1 : 0;
    }

    /**
     * Recognizes the pen points (x, y pairs, strokes ended by -1 markers) into result. No engine is
     * here, so result is cleared and 0 candidates are returned.
     */
    public static int hwRecognize(short[] points, char[] result, int candidates, int flags) {
        if (result != null) {
            Arrays.fill(result, (char) 0);
        }
        return 0;
    }
}
