package com.belvatia.exomedia.listener;

/**
 * Hears the controls' buttons; each method returns true when it handled the click, false to leave
 * it to the controls' own handling.
 */
public interface VideoButtonListener {
    boolean onPlayClick();

    boolean onReplayClick();

    boolean onNextClick();

    boolean onFullscreenClick();

    boolean onQualityClick();

    boolean onSpeedClick();

    boolean onCaptionClick();

    boolean onLelinkClick();
}
