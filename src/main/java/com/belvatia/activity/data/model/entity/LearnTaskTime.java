package com.belvatia.activity.data.model.entity;

/**
 * Row of LEARN_TASK_TIME: the seconds learned under one module and type on one "yyyy-MM-dd" date.
 * SyncTimeHelper adds to it, and LearnTimeRepository uploads every row as JSON and deletes the
 * rows once the upload succeeds. id is the primary key and stays null until the row is inserted.
 */
public class LearnTaskTime {
    private Long id;
    private int type;
    private int module;
    private long length;
    private String date;

    public LearnTaskTime() {
    }

    public LearnTaskTime(Long id, int type, int module, long length, String date) {
        this.id = id;
        this.type = type;
        this.module = module;
        this.length = length;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public int getModule() {
        return module;
    }

    public int getType() {
        return type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public void setType(int type) {
        this.type = type;
    }
}
