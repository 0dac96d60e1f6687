/*
 * Holds an image URL, a jump URL, start and end time strings, params and two content ids, filled
 * by Gson from JSON and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because a Parcel stores values
 * without names.
 */
package com.belvatia.activity.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdData implements Parcelable {
    private Long id;
    /**
     * Gson fills these annotated fields from the snake_case JSON keys, such as img_url_phone; the
     * unannotated id, params and content ids use their own field names.
     */
    @SerializedName("img_url_phone")
    private String imgUrl;
    @SerializedName("jump_url")
    private String jumpUrl;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    private String params;
    private String contentID;
    private String contentDetailId;

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Long so that a null id survives the round trip; the seven
        // strings follow in exactly the order the Parcel constructor reads them.
        dest.writeValue(this.id);
        dest.writeString(this.imgUrl);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.params);
        dest.writeString(this.contentID);
        dest.writeString(this.contentDetailId);
    }

    /**
     * Gson can use this no-argument constructor to create an instance before setting its fields.
     */
    public AdData() {
    }

    protected AdData(Parcel in) {
        // Reads the fields back in writeToParcel's exact order; swapping two lines would shift
        // every later string into the wrong field.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.imgUrl = in.readString();
        this.jumpUrl = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.params = in.readString();
        this.contentID = in.readString();
        this.contentDetailId = in.readString();
    }

    /**
     * Android looks up this static field named CREATOR to rebuild AdData from a Parcel and to
     * allocate typed arrays of it.
     */
    public static final Parcelable.Creator<AdData> CREATOR = new Parcelable.Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel source) {
            return new AdData(source);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    public AdData(Long id, String imgUrl, String jumpUrl, String startTime, String endTime, String params, String contentID, String contentDetailId) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.jumpUrl = jumpUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.params = params;
        this.contentID = contentID;
        this.contentDetailId = contentDetailId;
    }

    public String getContentDetailId() {
        return this.contentDetailId;
    }

    public String getContentID() {
        return this.contentID;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public Long getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public String getParams() {
        return this.params;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setContentDetailId(String contentDetailId) {
        this.contentDetailId = contentDetailId;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
