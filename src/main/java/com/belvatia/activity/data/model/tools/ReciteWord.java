/*
 * Holds one recite item, a word or a sentence as type tells, with its meanings, examples,
 * pronunciation, image and study state such as score, star and mastery. Gson maps it from JSON,
 * and the instance can also keep its own JSON text in the json field. object2Json writes the whole
 * object into json, while json2Object reads json back but copies only pronunciation, example and
 * meaning into this instance. As a Parcelable, writeToParcel and the Parcel constructor must keep
 * one field order, and the nested ReciteWordMeaning, ReciteWordExample and ReciteWordPronounce
 * travel through their own CREATOR objects.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.belvatia.activity.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

public class ReciteWord implements Parcelable {

    /**
     * 句子
     **/
    public static final int SENTENCE = 0;
    /**
     * 单词
     **/
    public static final int WORD = 1;

    /**
     * 掌握结果 0.错误 1.正确
     **/
    public static final int MASTER_WRONG = 0;
    public static final int MASTER_RIGHT = 1;

    /**
     * 英文翻译
     **/
    private String translate;
    /**
     * 释义列表
     **/
    private List<ReciteWordMeaning> meaning;
    /**
     * 图片路径
     **/
    @SerializedName("image_url")
    private String img;
    /**
     * 例句列表
     **/
    private List<ReciteWordExample> example;
    /**
     * 录音
     **/
    private ReciteWordPronounce pronunciation;
    /**
     * 类型（单词为1，句子为0）
     **/
    private int type;
    /**
     * 单词Id
     **/
    @SerializedName("word_id")
    private long wordId;
    /**
     * 单词名称
     **/
    private String word;
    /**
     * 书籍ID
     **/
    private long bookId;
    /**
     * 单位ID
     **/
    private long unitId;
    /**
     * 星级
     **/
    private int star;
    /**
     * 问题ID
     **/
    @SerializedName("question_unique_id")
    private long uniqueId;
    /**
     * 背的次数累计
     */
    private int time;
    /**
     * 问题是否被选中
     **/
    private boolean isSelected;
    /**
     * 题目的json字符串
     **/
    private String json;
    private boolean collected;
    /**
     * 得分
     */
    private int score = -1;
    /**
     * 掌握结果 0.错误 1.正确
     */
    private int master = MASTER_WRONG;
    /**
     * Gson uses the public no-arg constructor, so score starts at -1, master at MASTER_WRONG,
     * questionType at 1 and recordType at 0 when the JSON leaves them out.
     */
    private int questionType = 1;
    private int recordType = 0;

    public ReciteWord() {
    }

    public long getBookId() {
        return bookId;
    }

    public List<ReciteWordExample> getExample() {
        return example;
    }

    public String getImg() {
        return img;
    }

    /**
     * getIsSelected and isSelected both return the same isSelected field; likewise setIsSelected
     * and setSelected both write it.
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    public String getJson() {
        return json;
    }

    public int getMaster() {
        return master;
    }

    public List<ReciteWordMeaning> getMeaning() {
        return meaning;
    }

    public ReciteWordPronounce getPronunciation() {
        return pronunciation;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getScore() {
        return score;
    }

    public int getStar() {
        return star;
    }

    public int getTime() {
        return time;
    }

    public String getTranslate() {
        return translate;
    }

    public int getType() {
        return type;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public long getUnitId() {
        return unitId;
    }

    public String getWord() {
        return word;
    }

    public long getWordId() {
        return wordId;
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * True only when master equals MASTER_RIGHT (1); the default MASTER_WRONG gives false.
     */
    public boolean isMaster() {
        return master == 1;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Parses the json field into a temporary ReciteWord and copies its pronunciation, example and
     * meaning into this instance; every other field is left as it is. json must be set first,
     * because a null string makes the StringReader constructor throw. Parse errors from fromJson
     * are outside the try block and reach the caller; only closing the reader is guarded.
     */
    public void json2Object() {
        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(new StringReader(json));
        ReciteWord word = gson.fromJson(jsonReader, ReciteWord.class);
        try {
            jsonReader.close();
            // A JSON null literal yields a null result, and then nothing is copied.
            if (word != null) {
                pronunciation = word.getPronunciation();
                example = word.getExample();
                meaning = word.getMeaning();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.INSTANCE.logError("背单词转object错误：" + e.getMessage());
        }
    }

    /**
     * Serializes every non-transient field of this instance, the current json value included, and
     * stores the text in json. Any exception is caught and logged, and json keeps its previous
     * value because the assignment is the last step.
     */
    public void object2Json() {
        try {
            Gson gson = new Gson();
            Class<ReciteWord> type = ReciteWord.class;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            gson.toJson(this, type, jsonWriter);
            // Closing flushes the buffered characters into outputStream, so it has to happen
            // before the stream is read; reading earlier could give truncated text.
            jsonWriter.close();
            json = outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.INSTANCE.logError("背单词转json错误：" + e.getMessage());
        }
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setExample(List<ReciteWordExample> example) {
        this.example = example;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public void setMeaning(List<ReciteWordMeaning> meaning) {
        this.meaning = meaning;
    }

    public void setPronunciation(ReciteWordPronounce pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordId(long wordId) {
        this.wordId = wordId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.word);
        dest.writeTypedList(this.meaning);
        dest.writeParcelable(this.pronunciation, flags);
        dest.writeString(this.translate);
        dest.writeInt(this.type);
        dest.writeString(this.img);
        dest.writeTypedList(this.example);
        dest.writeLong(this.wordId);
        dest.writeLong(this.bookId);
        dest.writeLong(this.unitId);
        dest.writeInt(this.star);
        dest.writeInt(this.score);
        dest.writeLong(this.uniqueId);
        dest.writeInt(this.time);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.json);
        dest.writeInt(this.master);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeInt(questionType);
        dest.writeInt(recordType);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later read onto the wrong field.
     */
    protected ReciteWord(Parcel in) {
        this.word = in.readString();
        // createTypedArrayList rebuilds each item with ReciteWordMeaning.CREATOR and returns null
        // when a null list was written.
        this.meaning = in.createTypedArrayList(ReciteWordMeaning.CREATOR);
        // The class loader of ReciteWordPronounce is passed so the parcel can resolve the class
        // name that writeParcelable stored.
        this.pronunciation = in.readParcelable(ReciteWordPronounce.class.getClassLoader());
        this.translate = in.readString();
        this.type = in.readInt();
        this.img = in.readString();
        this.example = in.createTypedArrayList(ReciteWordExample.CREATOR);
        this.wordId = in.readLong();
        this.bookId = in.readLong();
        this.unitId = in.readLong();
        this.star = in.readInt();
        this.score = in.readInt();
        this.uniqueId = in.readLong();
        this.time = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.json = in.readString();
        this.master = in.readInt();
        this.collected = in.readByte() != 0;
        this.questionType = in.readInt();
        this.recordType = in.readInt();
    }

    /**
     * Android calls this creator to build ReciteWord instances and arrays from parcels.
     */
    public static final Creator<ReciteWord> CREATOR = new Creator<ReciteWord>() {
        @Override
        public ReciteWord createFromParcel(Parcel source) {
            return new ReciteWord(source);
        }

        @Override
        public ReciteWord[] newArray(int size) {
            return new ReciteWord[size];
        }
    };
}
