package com.belvatia.exomedia.core;

/**
 * Consulted by the video view before it starts playback; returning true holds the start back.
 */
public interface Startable {
    boolean start();
}
