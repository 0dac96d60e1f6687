package com.belvatia.exomedia.listener;

/**
 * Hears the video controls being shown and hidden.
 */
public interface ControlsVisibilityListener {
    void onControlsVisible();

    void onControlsHidden();
}
