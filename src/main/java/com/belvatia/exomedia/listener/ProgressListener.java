package com.belvatia.exomedia.listener;

/**
 * Hears a seek the user made on the seek bar: the position it was dragged from and the one it was
 * dropped at, in milliseconds.
 */
public interface ProgressListener {
    void onProgress(long progress, long duration);
}
