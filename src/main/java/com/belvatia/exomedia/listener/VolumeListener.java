package com.belvatia.exomedia.listener;

/**
 * Hears the playback speed being changed from the controls' speed list.
 */
public interface VolumeListener {
    void onVolume(float speedRate);
}
