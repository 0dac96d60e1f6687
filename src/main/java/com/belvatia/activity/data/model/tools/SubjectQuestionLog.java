/*
 * Records one answered question: its id, the parent content id, a nullable unique id, a score, a
 * free log text and a type. getLogString renders all six as a JSON object string, and
 * isLogAvailable tells whether the score differs from -1. The Parcelable methods move the fields
 * in an order that starts with uniqueId.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 课程题目日志模型
 */
public class SubjectQuestionLog implements Parcelable {

    /**
     * The field name differs from the JSON key, so Gson fills qid from "id".
     */
    @SerializedName("id")
    private int qid;

    @SerializedName("content_id")
    private int contentId;

    @SerializedName("question_unique_id")
    private Long uniqueId;

    private int score;

    private String log;

    private int type;

    public SubjectQuestionLog() { }

    public int getContentId() {
        return contentId;
    }

    public String getLog() {
        return log;
    }

    public String getLogString() {
        // TextUtils.isEmpty is true for both null and the empty string, and both cases become an
        // empty quoted string in the output.
        if (TextUtils.isEmpty(log)) {
            return "{\"id\": "+qid+", \"question_unique_id\": "+uniqueId+", \"content_id\": "+contentId+", \"score\": "+score+", \"log\": \"\", \"type\": "+type+"}";
        } else {
            // log is inserted without quotes, so it must already hold JSON text. With qid 5,
            // uniqueId null, contentId 2, score 1, log [1,2] and type 0 this gives {"id": 5,
            // "question_unique_id": null, "content_id": 2, "score": 1, "log": [1,2], "type": 0}.
            return "{\"id\": "+qid+", \"question_unique_id\": "+uniqueId+", \"content_id\": "+contentId+", \"score\": "+score+", \"log\": "+log+", \"type\": "+type+"}";
        }
    }

    public int getQid() {
        return qid;
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public boolean isLogAvailable() {
        // Only a score of exactly -1 marks the entry as unavailable; 0 and negative values other
        // than -1 still count.
        return score != -1;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uniqueId is written first here, unlike the field declaration order; the Parcel
        // constructor reads it first too, so the two methods must change together.
        dest.writeValue(this.uniqueId);
        dest.writeInt(this.qid);
        dest.writeInt(this.contentId);
        dest.writeInt(this.score);
        dest.writeString(this.log);
        dest.writeInt(this.type);
    }

    protected SubjectQuestionLog(Parcel in) {
        this.uniqueId = (Long) in.readValue(Long.class.getClassLoader());
        this.qid = in.readInt();
        this.contentId = in.readInt();
        this.score = in.readInt();
        this.log = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<SubjectQuestionLog> CREATOR = new Creator<SubjectQuestionLog>() {
        @Override
        public SubjectQuestionLog createFromParcel(Parcel source) {
            return new SubjectQuestionLog(source);
        }

        @Override
        public SubjectQuestionLog[] newArray(int size) {
            return new SubjectQuestionLog[size];
        }
    };
}
