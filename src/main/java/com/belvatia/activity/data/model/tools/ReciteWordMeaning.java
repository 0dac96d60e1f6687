/*
 * Holds one meaning of a recite item as the strings pos and acceptation; Gson fills it from JSON,
 * and ReciteWord parcels a list of them.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class ReciteWordMeaning implements Parcelable {

    /**
     * 词性
     **/
    private String pos;
    /**
     * 意思
     **/
    private String acceptation;

    public String getAcceptation() {
        return acceptation;
    }

    public String getPos() {
        return pos;
    }

    public void setAcceptation(String acceptation) {
        this.acceptation = acceptation;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.acceptation);
        dest.writeString(this.pos);
    }

    public ReciteWordMeaning() {
    }

    protected ReciteWordMeaning(Parcel in) {
        this.acceptation = in.readString();
        this.pos = in.readString();
    }

    /**
     * ReciteWord hands this creator to Parcel.createTypedArrayList to rebuild its meaning list.
     */
    public static final Creator<ReciteWordMeaning> CREATOR = new Creator<ReciteWordMeaning>() {
        @Override
        public ReciteWordMeaning createFromParcel(Parcel source) {
            return new ReciteWordMeaning(source);
        }

        @Override
        public ReciteWordMeaning[] newArray(int size) {
            return new ReciteWordMeaning[size];
        }
    };
}
