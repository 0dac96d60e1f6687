package com.belvatia.activity.data.model.entity;

/**
 * Row of VIDEO_RECORD, keyed by the video id: the playback position in seconds and the seconds
 * actually watched. VideoRecordManager replaces the row on every save.
 */
public class VideoRecord {
    private Long id;
    private int seconds;
    private int actualSeconds;

    public VideoRecord(Long id, int seconds, int actualSeconds) {
        this.id = id;
        this.seconds = seconds;
        this.actualSeconds = actualSeconds;
    }

    public int getActualSeconds() {
        return actualSeconds;
    }

    public Long getId() {
        return id;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setActualSeconds(int actualSeconds) {
        this.actualSeconds = actualSeconds;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
