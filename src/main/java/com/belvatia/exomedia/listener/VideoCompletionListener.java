package com.belvatia.exomedia.listener;

/**
 * Hears that playback reached the end of the media.
 */
public interface VideoCompletionListener {
    void onCompletion();
}
