/*
 * Holds one dictionary index entry: two strings and a list of Pinyin groups, where each group
 * pairs a pinyin string with a list of Zi entries, each holding an id and a word. All three types
 * implement Parcelable by writing their fields in a fixed order and reading them back in that same
 * order. Nested lists travel as typed lists through each type's CREATOR. Two Gson converters turn
 * either a Pinyin list or a single Pinyin into JSON text and back. DictionaryIndexDao uses the
 * list converter for its third column.
 */
package com.belvatia.activity.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A null pinyin list stays null on both routes out of this class: the DAO leaves its column NULL,
 * and a parcel carries a null marker that reads back as null rather than as an empty list.
 */
public class DictionaryIndex implements Parcelable  {

    private String biaoti;
    private String yinjie;

    private List<Pinyin> pinyin;

    public DictionaryIndex() {}

    public DictionaryIndex(String biaoti, String yinjie, List<Pinyin> pinyin) {
        this.biaoti = biaoti;
        this.yinjie = yinjie;
        this.pinyin = pinyin;
    }

    //region getter and setter

    public String getBiaoti() {
        return biaoti;
    }

    public List<Pinyin> getPinyin() {
        return pinyin;
    }

    public String getYinjie() {
        return yinjie;
    }

    public void setBiaoti(String biaoti) {
        this.biaoti = biaoti;
    }

    public void setPinyin(List<Pinyin> pinyin) {
        this.pinyin = pinyin;
    }

    public void setYinjie(String yinjie) {
        this.yinjie = yinjie;
    }

    //endregion

    //region Parcelable
    protected DictionaryIndex(Parcel in) {
        // Reads must follow the order of writeToParcel below: two strings, then the typed list.
        // Reordering either side shifts every later value.
        biaoti = in.readString();
        yinjie = in.readString();
        // createTypedArrayList builds each element through Pinyin.CREATOR, so Pinyin's own read
        // order must match its writeToParcel.
        pinyin = in.createTypedArrayList(Pinyin.CREATOR);
    }

    public static final Creator<DictionaryIndex> CREATOR = new Creator<DictionaryIndex>() {
        @Override
        public DictionaryIndex createFromParcel(Parcel in) {
            return new DictionaryIndex(in);
        }

        @Override
        public DictionaryIndex[] newArray(int size) {
            return new DictionaryIndex[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(biaoti);
        dest.writeString(yinjie);
        // writeTypedList calls each Pinyin's writeToParcel in list order. A null list is written
        // as a marker that the parcel constructor turns back into null.
        dest.writeTypedList(pinyin);
    }
    //endregion
    public static class Pinyin implements Parcelable {
        /**
         *  "pinyin": "ā",
         *                         "zi": [
         *                             {
         *                                 "word": "啊"
         *                             },
         *                             {
         *                                 "word": "锕"
         *                             }
         *                         ]
         */
        private String pinyin;
        /**
         * Gson fills this from the JSON key zi, which matches the field name because no
         * SerializedName is used. In a parcel, each element goes through Zi.CREATOR.
         */
        private List<Zi> zi;

        public Pinyin() {
        }

        public String getPinyin() {
            return pinyin;
        }

        public List<Zi> getZi() {
            return zi;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public void setZi(List<Zi> zi) {
            this.zi = zi;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pinyin);
            dest.writeTypedList(zi);
        }

        protected Pinyin(Parcel in) {
            pinyin = in.readString();
            zi = in.createTypedArrayList(Zi.CREATOR);
        }

        public static final Creator<Pinyin> CREATOR = new Creator<Pinyin>() {
            @Override
            public Pinyin createFromParcel(Parcel in) {
                return new Pinyin(in);
            }

            @Override
            public Pinyin[] newArray(int size) {
                return new Pinyin[size];
            }
        };
    }

    public static class Zi implements Parcelable {

        /**
         * {
         *                                 "word": "啊"
         *                             }
         */
        private String word;
        public Zi() {
        }

        /**
         * id is absent from the sample JSON above, so a Zi parsed from such JSON keeps the default
         * 0 unless the input carries an id key.
         */
        private long id;
        public long getId() {
            return id;
        }

        public String getWord() {
            return word;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setWord(String word) {
            this.word = word;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The id goes first and the word second. The parcel constructor reads them in that
            // same order, and swapping either side would misread the long as string data.
            dest.writeLong(id);
            dest.writeString(word);
        }

        protected Zi(Parcel in) {
            id = in.readLong();
            word = in.readString();
        }

        public static final Creator<Zi> CREATOR = new Creator<Zi>() {
            @Override
            public Zi createFromParcel(Parcel in) {
                return new Zi(in);
            }

            @Override
            public Zi[] newArray(int size) {
                return new Zi[size];
            }
        };
    }

    /**
     * Turns the whole Pinyin list into one JSON array string and back. DictionaryIndexDao keeps
     * one instance of this class for its PINYIN column.
     */
    public static class PinyinsConverter {

        private Gson gson = new Gson();

        public List<Pinyin> convertToEntityProperty(String databaseValue) {
            // Both a null and an empty column value read back as null, never as an empty list.
            if (databaseValue == null || databaseValue.isEmpty()) {
                return null;
            } else {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Pinyin objects with their nested Zi lists instead of generic maps.
                return gson.fromJson(databaseValue, new TypeToken<List<Pinyin>>(){}.getType());
            }
        }

        public String convertToDatabaseValue(List<Pinyin> entityProperty) {
            // An empty list is not treated like null. It serialises to the JSON array [], which
            // convertToEntityProperty turns back into an empty list, so empty and null stay
            // distinct in storage.
            if (entityProperty == null) {
                return null;
            } else {
                return gson.toJson(entityProperty);
            }
        }
    }

    /**
     * Applies the same mapping to a single Pinyin, which becomes a JSON object string rather than
     * an array. Null maps to null on the way in, and null or empty text maps to null on the way
     * out.
     */
    public static class PinyinConverter {

        private Gson gson = new Gson();

        public Pinyin convertToEntityProperty(String databaseValue) {
            if (databaseValue == null || databaseValue.isEmpty()) {
                return null;
            } else {
                return gson.fromJson(databaseValue, new TypeToken<Pinyin>(){}.getType());
            }
        }

        public String convertToDatabaseValue(Pinyin entityProperty) {
            if (entityProperty == null) {
                return null;
            } else {
                return gson.toJson(entityProperty);
            }
        }
    }
}
