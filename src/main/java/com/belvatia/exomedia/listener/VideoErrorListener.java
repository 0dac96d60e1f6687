package com.belvatia.exomedia.listener;

/**
 * Hears a playback error; returns true when it handled the error.
 */
public interface VideoErrorListener {
    boolean onError(Exception e);
}
