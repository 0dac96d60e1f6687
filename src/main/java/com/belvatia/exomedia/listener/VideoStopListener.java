package com.belvatia.exomedia.listener;

/**
 * Hears that playback stopped on its own: it stalled while it should be playing.
 */
public interface VideoStopListener {
    void onStop();
}
