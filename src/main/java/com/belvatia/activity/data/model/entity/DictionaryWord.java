/*
 * Holds one dictionary word entry: an id, several strings and two string lists. Its meanings are
 * kept as a raw JSON string, which getMeaningList parses lazily into Meaning objects and caches.
 * SerializedName maps three fields to JSON keys that differ from their field names. The entry and
 * its nested Meaning travel through parcels field by field in a fixed order, and the parcel
 * includes the cached meaning list. Two converters turn string lists and meaning lists into JSON
 * text and back, mapping both null and empty to null.
 */
package com.belvatia.activity.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
  * DESC : 汉字
  */
public class DictionaryWord implements Parcelable{

    /**
     * Sets every field except meaningList, which starts null and is filled on the first
     * getMeaningList call that finds meanings non-empty.
     */
    public DictionaryWord(long id, String word, String pinyin, String audio, String gif, String bushou, String bihua, String structure, String bishun, String meanings, List<String> samePinyinWords, List<String> sameRadicalWords) {
        this.id = id;
        this.word = word;
        this.pinyin = pinyin;
        this.audio = audio;
        this.gif = gif;
        this.bushou = bushou;
        this.bihua = bihua;
        this.structure = structure;
        this.bishun = bishun;
        this.meanings = meanings;
        this.samePinyinWords = samePinyinWords;
        this.sameRadicalWords = sameRadicalWords;
    }

    private long id;

    private String word;

    private String pinyin;

    private String audio;

    private String gif;

    private String bushou;

    private String bihua;

    private String structure;

    private String bishun;

    /**
     * Holds the meanings as a JSON array string. getMeaningList turns it into Meaning objects by
     * reading each element's words and meaning keys.
     */
    @SerializedName("word_meaning")
    private String meanings;

    @SerializedName("same_pinyin")
    private List<String> samePinyinWords;

    @SerializedName("same_radical")
    private List<String> sameRadicalWords;

    /**
     * Cache for the parsed meanings. It has no setter, and only getMeaningList and the parcel
     * constructor write it.
     */
    private List<Meaning> meaningList;

    public DictionaryWord() {
    }

    //region getter and setter

    public String getAudio() {
        return audio;
    }

    public String getBihua() {
        return bihua;
    }

    public String getBishun() {
        return bishun;
    }

    public String getBushou() {
        return bushou;
    }

    public String getGif() {
        return gif;
    }

    public long getId() {
        return id;
    }

    public List<Meaning> getMeaningList() {
        // A null or empty meanings string gives null even when a cached list exists.
        if (meanings == null || meanings.isEmpty()){
            return null;
        }
        // Parsing runs only while the cache is null or empty, so once a non-empty list is cached,
        // later calls return that same list object. Example: meanings
        // [{"words":"x","meaning":"y"}] parses once into a one-element list, and the next call
        // skips Gson. A JSON [] yields an empty list, so it is parsed again on every call.
        if (meaningList == null || meaningList.isEmpty()){
            Gson gson = new Gson();
            meaningList = gson.fromJson(meanings, new TypeToken<List<Meaning>>(){}.getType());
        }
        return meaningList;
    }

    public String getMeanings() {
        return meanings;
    }

    public String getPinyin() {
        return pinyin;
    }

    public List<String> getSamePinyinWords() {
        return samePinyinWords;
    }

    public List<String> getSameRadicalWords() {
        return sameRadicalWords;
    }

    public String getStructure() {
        return structure;
    }

    public String getWord() {
        return word;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setBihua(String bihua) {
        this.bihua = bihua;
    }

    public void setBishun(String bishun) {
        this.bishun = bishun;
    }

    public void setBushou(String bushou) {
        this.bushou = bushou;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMeanings(String meanings) {
        this.meanings = meanings;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setSamePinyinWords(List<String> samePinyinWords) {
        this.samePinyinWords = samePinyinWords;
    }

    public void setSameRadicalWords(List<String> sameRadicalWords) {
        this.sameRadicalWords = sameRadicalWords;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public void setWord(String word) {
        this.word = word;
    }
    //endregion

    //region Parcelable
    protected DictionaryWord(Parcel in) {
        // Reads must mirror writeToParcel exactly: a long, nine strings, two string lists, then
        // the typed meaning list.
        id = in.readLong();
        word = in.readString();
        pinyin = in.readString();
        audio = in.readString();
        gif = in.readString();
        bushou = in.readString();
        bihua = in.readString();
        structure = in.readString();
        bishun = in.readString();
        meanings = in.readString();
        samePinyinWords = in.createStringArrayList();
        sameRadicalWords = in.createStringArrayList();
        // The cache travels with the entry, so the receiving side reparses meanings only if the
        // cache arrived null or empty.
        meaningList = in.createTypedArrayList(Meaning.CREATOR);
    }

    public static final Creator<DictionaryWord> CREATOR = new Creator<DictionaryWord>() {
        @Override
        public DictionaryWord createFromParcel(Parcel in) {
            return new DictionaryWord(in);
        }

        @Override
        public DictionaryWord[] newArray(int size) {
            return new DictionaryWord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(word);
        dest.writeString(pinyin);
        dest.writeString(audio);
        dest.writeString(gif);
        dest.writeString(bushou);
        dest.writeString(bihua);
        dest.writeString(structure);
        dest.writeString(bishun);
        dest.writeString(meanings);
        // writeStringList and createStringArrayList keep a null list as null on the other side,
        // and keep an empty list as empty.
        dest.writeStringList(samePinyinWords);
        dest.writeStringList(sameRadicalWords);
        dest.writeTypedList(meaningList);
    }
    //endregion

    public static class Meaning implements Parcelable {
        /**
         * 词
         */
        private String words;

        /**
         * 意思
         */
        private String meaning;

        public Meaning(){

        }

        public String getMeaning() {
            return meaning;
        }

        public String getWords() {
            return words;
        }

        public void setMeaning(String meaning) {
            this.meaning = meaning;
        }

        public void setWords(String words) {
            this.words = words;
        }

        @NonNull
        @Override
        public String toString() {
            return "[ meaning: " + meaning + ", words: " + words + " ]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes meaning before words, the reverse of the field declaration order. The parcel
            // constructor reads in the same meaning-then-words order, and the two must stay
            // paired.
            dest.writeString(meaning);
            dest.writeString(words);
        }

        protected Meaning(Parcel in) {
            meaning = in.readString();
            words = in.readString();
        }

        public static final Creator<Meaning> CREATOR = new Creator<Meaning>() {
            @Override
            public Meaning createFromParcel(Parcel in) {
                return new Meaning(in);
            }

            @Override
            public Meaning[] newArray(int size) {
                return new Meaning[size];
            }
        };
    }

    public static class StringListConverter {

        private Gson gson = new Gson();

        /**
         * Null or empty text reads as null. Otherwise Gson parses a JSON array of strings into a
         * list.
         */
        public List<String> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null || databaseValue.isEmpty()) {
                return null;
            } else {
                return gson.fromJson(databaseValue, new TypeToken<List<String>>(){}.getType());
            }
        }

        public String convertToDatabaseValue(List<String> entityProperty) {
            // Unlike PinyinsConverter, an empty list is stored as null, so an empty list comes
            // back as null after a round trip. Example: the list ["a","b"] becomes the text
            // ["a","b"], while an empty list becomes null.
            if (entityProperty == null || entityProperty.isEmpty()) {
                return null;
            } else {
                return gson.toJson(entityProperty);
            }
        }
    }

    public static class MeaningConverter {

        /**
         * Applies the same null and empty rules as StringListConverter, but to Meaning objects. It
         * creates a new Gson on each call rather than keeping one in a field.
         */
        public List<Meaning> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null || databaseValue.isEmpty()) {
                return null;
            } else {
                Gson gson = new Gson();
                return gson.fromJson(databaseValue, new TypeToken<List<Meaning>>(){}.getType());
            }
        }

        public String convertToDatabaseValue(List<Meaning> entityProperty) {
            if (entityProperty == null || entityProperty.isEmpty()) {
                return null;
            } else {
                Gson gson = new Gson();
                // Passing the TypeToken type makes Gson serialise with the declared List<Meaning>
                // type. An empty list never reaches this line, because the check above maps it to
                // null.
                return gson.toJson(entityProperty, new TypeToken<List<Meaning>>(){}.getType());
            }
        }
    }
}
