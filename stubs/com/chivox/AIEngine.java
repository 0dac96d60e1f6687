// Plain stand-in for the Chivox speech-evaluation engine (AIEngine), a vendor engine that can't be
// had here. Evaluation is unavailable: no engine is created (handle 0) and every engine call
// answers with an error return code; no result is ever sent to a callback.
package com.chivox;

import android.content.Context;

public class AIEngine {

    /** Message type of a JSON result handed to aiengine_callback.run. */
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    private static final int ERROR_NO_ENGINE = -1;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    /** Creates an engine from its JSON config; none can be made here, so the handle is 0. */
    public static long aiengine_new(String cfg, Context context) {
        return 0L;
    }

    public static int aiengine_start(int engine, String params, byte[] id, aiengine_callback callback, Context context) {
        return ERROR_NO_ENGINE;
    }

    public static int aiengine_feed(int engine, byte[] data, int size) {
        return ERROR_NO_ENGINE;
    }

    public static int aiengine_stop(int engine) {
        return ERROR_NO_ENGINE;
    }

    public static int aiengine_cancel(int engine) {
        return ERROR_NO_ENGINE;
    }
}
