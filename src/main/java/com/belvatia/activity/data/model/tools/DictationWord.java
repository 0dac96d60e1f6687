/*
 * Holds one dictation item, a written word with its pinyin, audio and stroke data, that Gson fills
 * from JSON and that moves between Android components as a Parcelable. Stroke data arrives in two
 * forms: the JSON text strokeNum, which getStrokeNumList parses on demand into a cached integer
 * list, and the svg_data list of DictationSvgData. writeToParcel and the Parcel constructor must
 * keep the same field order and types, because the parcel carries no field names. The master field
 * stores a 0/1 result that isMaster turns into a boolean.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DictationWord implements Parcelable {

    /**
     * 写的全文
     **/
    public static final int TYPE_WRITE = 1;
    /**
     * 读音
     **/
    public static final int TYPE_READ = 2;
    /**
     * 定义
     **/
    public static final int TYPE_TERMS = 3;
    /**
     * 掌握结果 0.错误 1.正确
     **/
    public static final int MASTER_WRONG = 0;
    public static final int MASTER_RIGHT = 1;

    private long id;
    /**
     * 发音
     **/
    private String url;
    /**
     * 拼音
     **/
    private String pinyin;
    /**
     * 文字
     **/
    private String word;
    /**
     * 发音文件路径
     **/
    private String filepath;
    /**
     * 书写字帖的笔画信息
     **/
    @SerializedName("stroke_num")
    private String strokeNum;
    /**
     * 编号
     **/
    @SerializedName("question_unique_id")
    private long uniqueId;
    /**
     * 卷ID
     **/
    private long sectionId;
    /**
     * 书籍ID
     **/
    private long bookId;
    /**
     * 课文类型
     **/
    private int type;
    /**
     * 书写答案
     **/
    private String answer;
    /**
     * 掌握结果
     **/
    private int master;
    /**
     * 时间
     **/
    private Date time;
    /**
     * 得分
     **/
    private int score;
    /**
     * 是否被选中
     **/
    private boolean selected;
    private boolean collected;
    /**
     * Gson builds this class through its public no-arg constructor, so questionType stays 1 and
     * recordType 0 whenever the JSON leaves them out.
     */
    private int questionType = 1;
    private int recordType = 0;
    /**
     * 笔画顺序提醒笔顺集合
     */
    @SerializedName("svg_data")
    private List<DictationSvgData> dictationSvgData;

    /**
     * Cache filled by getStrokeNumList; it is not written to the parcel, so an instance read from
     * a parcel parses strokeNum again on first use.
     */
    private List<Integer> strokeNumList;

    public String getAnswer() {
        return answer;
    }

    public long getBookId() {
        return bookId;
    }

    public List<DictationSvgData> getDictationSvgData() {
        return dictationSvgData;
    }

    public String getFilepath() {
        return filepath;
    }

    public long getId() {
        return id;
    }

    public int getMaster() {
        return master;
    }

    public String getPinyin() {
        return pinyin;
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

    public long getSectionId() {
        return sectionId;
    }

    public String getStrokeNum() {
        return strokeNum;
    }

    /**
     * Parses strokeNum, a JSON array of integers such as "[3,5,2]", into a list on the first call
     * and returns the cached list after that; once a non-null list is cached, strokeNum is not
     * read again. When strokeNum is null, Gson returns null, the cache stays null and every later
     * call parses again.
     */
    public List<Integer> getStrokeNumList() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<Integer> at runtime, which
        // Gson needs in order to build a list of integers instead of a raw list.
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        if (strokeNumList == null) {
            strokeNumList = gson.fromJson(strokeNum, type);
        }
        return strokeNumList;
    }

    public Date getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getUrl() {
        return url;
    }

    public String getWord() {
        return word;
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * True only for MASTER_RIGHT (1); MASTER_WRONG and any other stored value give false.
     */
    public boolean isMaster() {
        return master == 1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setDictationSvgData(List<DictationSvgData> dictationSvgData) {
        this.dictationSvgData = dictationSvgData;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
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

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStrokeNum(String strokeNum) {
        this.strokeNum = strokeNum;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUrl(String url) {
        this.url = url;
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
        dest.writeLong(this.id);
        dest.writeString(this.url);
        dest.writeString(this.pinyin);
        dest.writeString(this.word);
        dest.writeString(this.filepath);
        dest.writeString(this.strokeNum);
        dest.writeLong(this.sectionId);
        dest.writeLong(this.bookId);
        dest.writeInt(this.type);
        // Date has no parcel writer, so it is stored as epoch milliseconds with -1 marking null;
        // the constructor turns -1 back into null.
        dest.writeLong(this.time != null ? this.time.getTime() : -1);
        dest.writeInt(this.master);
        dest.writeString(this.answer);
        dest.writeLong(this.uniqueId);
        dest.writeInt(this.score);
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeInt(questionType);
        dest.writeInt(recordType);
        dest.writeTypedList(this.dictationSvgData);
    }

    public DictationWord() {
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel, reading each value in the same
     * order; strokeNumList is left null and is rebuilt lazily.
     */
    protected DictationWord(Parcel in) {
        this.id = in.readLong();
        this.url = in.readString();
        this.pinyin = in.readString();
        this.word = in.readString();
        this.filepath = in.readString();
        this.strokeNum = in.readString();
        this.sectionId = in.readLong();
        this.bookId = in.readLong();
        this.type = in.readInt();
        long tmpTime = in.readLong();
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        this.master = in.readInt();
        this.answer = in.readString();
        this.uniqueId = in.readLong();
        this.score = in.readInt();
        this.selected = in.readByte() != 0;
        this.collected = in.readByte() != 0;
        this.questionType = in.readInt();
        this.recordType = in.readInt();
        // The field has no initializer, so it is always null at this point; readTypedList fills an
        // existing list, so one has to be created first.
        if (null == dictationSvgData) {
            dictationSvgData = new ArrayList<>();
        }
        in.readTypedList(this.dictationSvgData, DictationSvgData.CREATOR);
    }

    /**
     * Android uses this creator to unparcel single instances and arrays, for example when a
     * DictationWord is passed in an Intent extra or a Bundle.
     */
    public static final Creator<DictationWord> CREATOR = new Creator<DictationWord>() {
        @Override
        public DictationWord createFromParcel(Parcel source) {
            return new DictationWord(source);
        }

        @Override
        public DictationWord[] newArray(int size) {
            return new DictationWord[size];
        }
    };
}
