// Plain stand-in for the cast-player listener of the Lelink screen-casting SDK, a casting service
// that can't be had here. onCompletion and onStop do nothing unless overridden: the app's adapter
// leaves them out and its users override them.
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    void onLoading();

    void onStart();

    void onPause();

    default void onCompletion() {
    }

    default void onStop() {
    }

    void onSeekComplete(int position);

    void onInfo(int what, int extra);

    void onInfo(int what, String data);

    void onError(int what, int extra);

    void onVolumeChanged(float percent);

    void onPositionUpdate(long duration, long position);
}
