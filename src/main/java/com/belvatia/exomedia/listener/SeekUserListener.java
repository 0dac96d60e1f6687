package com.belvatia.exomedia.listener;

/**
 * Hears the user starting to change the play progress on the seek bar.
 */
public interface SeekUserListener {
    void onSeekUser();
}
