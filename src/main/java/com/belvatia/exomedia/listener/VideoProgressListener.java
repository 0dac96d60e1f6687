package com.belvatia.exomedia.listener;

/**
 * Hears the playback position while the controls update their progress, in milliseconds.
 */
public interface VideoProgressListener {
    void onProgressUpdate(long position, long duration);
}
