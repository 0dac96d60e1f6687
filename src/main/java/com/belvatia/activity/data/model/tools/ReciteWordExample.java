/*
 * Holds one example for a recite item as the two strings orig and trans, which Gson fills from
 * JSON and which ReciteWord parcels as a typed list.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class ReciteWordExample implements Parcelable {

    /**
     * 翻译
     **/
    private String trans;
    /**
     * 原文
     **/
    private String orig;

    public String getOrig() {
        return orig;
    }

    public String getTrans() {
        return trans;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trans);
        dest.writeString(this.orig);
    }

    public ReciteWordExample() {
    }

    protected ReciteWordExample(Parcel in) {
        this.trans = in.readString();
        this.orig = in.readString();
    }

    /**
     * ReciteWord passes this creator to createTypedArrayList when it rebuilds its example list.
     */
    public static final Creator<ReciteWordExample> CREATOR = new Creator<ReciteWordExample>() {
        @Override
        public ReciteWordExample createFromParcel(Parcel source) {
            return new ReciteWordExample(source);
        }

        @Override
        public ReciteWordExample[] newArray(int size) {
            return new ReciteWordExample[size];
        }
    };
}
