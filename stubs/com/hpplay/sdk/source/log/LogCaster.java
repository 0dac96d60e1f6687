// Plain stand-in for the log sink of the Lelink screen-casting SDK (LogCaster), a casting service
// that can't be had here. init starts the app's LogWriter thread and each log line is handed to
// it; there is no log-upload service here, so uploadLog and queryUploadLog send nothing.
package com.hpplay.sdk.source.log;

import android.content.Context;

import com.hpplay.common.log.UploadLogCallback;
import com.hpplay.sdk.source.api.IUploadLogQueryListener;

public class LogCaster {

    private LogWriter writer;

    public synchronized void init() {
        if (writer == null) {
            writer = new LogWriter();
            writer.setDaemon(true);
            writer.start();
        }
    }

    public synchronized void onCastLog(int priority, String msg) {
        if (writer != null && msg != null) {
            writer.pushLog(msg);
        }
    }

    public synchronized void flush() {
        if (writer != null) {
            writer.requestMemoryFlush();
        }
    }

    public synchronized void stop() {
        if (writer != null) {
            writer.quit();
            writer = null;
        }
    }

    public void release() {
        stop();
    }

    public void uploadLog(Context context, String serialNumber, String token, String afterSalesServiceAddr,
                          String extra1, String extra2, UploadLogCallback appInterface) {
    }

    public void queryUploadLog(Context context, IUploadLogQueryListener listener) {
    }
}
