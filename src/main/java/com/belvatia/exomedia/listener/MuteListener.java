package com.belvatia.exomedia.listener;

/**
 * Hears the controls' UI lock being switched on or off.
 */
public interface MuteListener {
    void onMuted(boolean isLocked);
}
