/*
 * Records one content result: a content id, the section it belongs to, a score, a type code and a
 * subtitle. Gson fills the two snake_case keys, getLogString turns three of the fields into a JSON
 * object string, and the Parcelable methods carry all five fields in one fixed order.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubjectContentLog implements Parcelable {

    @SerializedName("content_id")
    private Long contentId;

    @SerializedName("section_id")
    private int sectionId;

    private int score;

    private int type;

    private String subTitle;

    public SubjectContentLog() {}

    public Long getContentId() {
        return contentId;
    }

    public String getLogString() {
        // Builds the JSON text by concatenation and includes only content_id, section_id and
        // score; type and subTitle are left out. With contentId 7, sectionId 3 and score 80 it
        // yields {"content_id": 7, "section_id": 3, "score": 80}, and a null contentId prints as
        // null.
        return "{\"content_id\": "+contentId+", \"section_id\": "+sectionId+", \"score\": "+score+"}";
    }

    public int getScore() {
        return score;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getType() {
        return type;
    }

    public boolean isLogAvailable() {
        // A score of -1 marks the log as unavailable; any other value, including 0, counts as
        // available.
        return score != -1;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // contentId is a nullable Long, hence writeValue; the constructor must read the fields in
        // this same order.
        dest.writeValue(this.contentId);
        dest.writeInt(this.sectionId);
        dest.writeInt(this.score);
        dest.writeInt(this.type);
        dest.writeString(this.subTitle);
    }

    protected SubjectContentLog(Parcel in) {
        this.contentId = (Long) in.readValue(Long.class.getClassLoader());
        this.sectionId = in.readInt();
        this.score = in.readInt();
        this.type = in.readInt();
        this.subTitle = in.readString();
    }

    public static final Creator<SubjectContentLog> CREATOR = new Creator<SubjectContentLog>() {
        @Override
        public SubjectContentLog createFromParcel(Parcel source) {
            return new SubjectContentLog(source);
        }

        @Override
        public SubjectContentLog[] newArray(int size) {
            return new SubjectContentLog[size];
        }
    };
}
