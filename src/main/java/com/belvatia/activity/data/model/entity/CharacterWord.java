package com.belvatia.activity.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A literacy character. Gson fills it from the word lists of IndexCharacterWordsBean, it is passed
 * to CharacterStageActivity through a Parcel, and CharacterWordDao stores it in CHARACTER_WORD.
 * id is the question's unique id, which the stage posts as question_unique_id; wordId is the
 * character's id.
 */
public class CharacterWord implements Parcelable {
    @SerializedName("question_unique_id")
    private Long id;
    @SerializedName("word_id")
    private long wordId;
    private String word;
    private boolean isMastered;
    private int score;

    public CharacterWord() {
    }

    public CharacterWord(Long id, long wordId, String word, boolean isMastered, int score) {
        this.id = id;
        this.wordId = wordId;
        this.word = word;
        this.isMastered = isMastered;
        this.score = score;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsMastered() {
        return isMastered;
    }

    public int getScore() {
        return score;
    }

    public String getWord() {
        return word;
    }

    public long getWordId() {
        return wordId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsMastered(boolean isMastered) {
        this.isMastered = isMastered;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordId(long wordId) {
        this.wordId = wordId;
    }

    //region Parcelable
    protected CharacterWord(Parcel in) {
        // Read in the order writeToParcel writes: id, wordId, word, isMastered, score.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.wordId = in.readLong();
        this.word = in.readString();
        this.isMastered = in.readByte() != 0;
        this.score = in.readInt();
    }

    public static final Creator<CharacterWord> CREATOR = new Creator<CharacterWord>() {
        @Override
        public CharacterWord createFromParcel(Parcel in) {
            return new CharacterWord(in);
        }

        @Override
        public CharacterWord[] newArray(int size) {
            return new CharacterWord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id apart from any number.
        dest.writeValue(this.id);
        dest.writeLong(this.wordId);
        dest.writeString(this.word);
        dest.writeByte(this.isMastered ? (byte) 1 : (byte) 0);
        dest.writeInt(this.score);
    }
    //endregion
}
