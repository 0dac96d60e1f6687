package com.belvatia.exomedia.listener;

/**
 * Hears a player becoming ready to play its media, and being reset.
 */
public interface VideoStateListener {
    void onReset();

    void onPrepared();
}
