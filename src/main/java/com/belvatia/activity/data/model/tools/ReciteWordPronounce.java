/*
 * Holds the pronunciation of a recite item as the three strings ps, pron and filename. Gson fills
 * it from JSON, and ReciteWord writes it with writeParcelable and reads it back through this
 * class's CREATOR.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class ReciteWordPronounce implements Parcelable {

    /**
     *音标
     **/
    private String ps;
    /**
     *录音
     **/
    private String pron;
    /**
     * 文件路径
     **/
    private String filename;

    public String getFilename() {
        return filename;
    }

    public String getPron() {
        return pron;
    }

    public String getPs() {
        return ps;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setPron(String pron) {
        this.pron = pron;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ps);
        dest.writeString(this.pron);
        dest.writeString(this.filename);
    }

    public ReciteWordPronounce() {
    }

    protected ReciteWordPronounce(Parcel in) {
        this.ps = in.readString();
        this.pron = in.readString();
        this.filename = in.readString();
    }

    /**
     * readParcelable in ReciteWord finds this public static CREATOR field by reflection, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<ReciteWordPronounce> CREATOR = new Creator<ReciteWordPronounce>() {
        @Override
        public ReciteWordPronounce createFromParcel(Parcel source) {
            return new ReciteWordPronounce(source);
        }

        @Override
        public ReciteWordPronounce[] newArray(int size) {
            return new ReciteWordPronounce[size];
        }
    };
}
