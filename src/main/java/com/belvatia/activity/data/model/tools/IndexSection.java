/*
 * Describes one section of a book as Gson reads it from JSON: its id, title, display position,
 * owning book, total word count and mastered count. The class only holds these values through
 * getters and setters.
 */
package com.belvatia.activity.data.model.tools;

import com.google.gson.annotations.SerializedName;

public class IndexSection {
    /** 卷ID **/
    @SerializedName("section_id")
    private long id;
    /** 卷名 **/
    @SerializedName("section_title")
    private String title;
    /** 卷显示顺序 **/
    private int sectionIndex;
    /** 书籍ID **/
    private long bookId;
    /** 卷生字总个数 **/
    @SerializedName("total_num")
    private int totalNum;
    /** 卷生字掌握个数 **/
    private long masterCount;

    public long getBookId() {
        return bookId;
    }

    public long getId() {
        return id;
    }

    /**
     * masterCount has no SerializedName, so Gson fills it only from a JSON key spelled
     * masterCount; otherwise it stays 0.
     */
    public long getMasterCount() {
        return masterCount;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMasterCount(long masterCount) {
        this.masterCount = masterCount;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
