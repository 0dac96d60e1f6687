/*
 * Holds one lesson row for a list that mixes chapter headers and lesson items, filled from JSON by
 * Gson through the SerializedName keys or passed between Android components as a Parcelable. The
 * item type sets both the adapter view type returned by getItemType and the grid width from
 * getSpanSize. Headers are built with the two-argument constructor, while the no-argument
 * constructor, which Gson also uses, marks rows as items. Each row may own a list of TopicBean
 * questions that are parcelled along with it. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 子课模型
 */
public class SectionBean implements Parcelable, MultiItemEntity {

    /**
     * View-type values returned by getItemType; only UNIT_HEADER changes the span, and every other
     * value counts as one column.
     */
    public final static int UNIT_HEADER = 1;
    public final static int UNIT_ITEM = 2;

    /**
     * Has no JSON annotation; it is set by the constructors or setItemType, and it is parcelled so
     * the row kind survives being passed on.
     */
    private int itemType;

    /**
     * Builds a header row that carries only its chapter title; every other field keeps its Java
     * default, so id and data stay null.
     */
    public SectionBean(int itemType, String chapter) {
        this.itemType = itemType;
        this.chapter = chapter;
    }

    private int clazzIndex;
    private Long id;
    private String chapter;
    private String section;
    @SerializedName("star_amount")
    private int starAmount;
    @SerializedName("is_done")
    private boolean isDone;
    @SerializedName("need_vip")
    private int needVip;
    @SerializedName("content_flag")
    private int contentFlag;
    private String content1;
    private String content2;
    private String content3;
    private String content4;

    /**
     * Questions for this lesson; this is null when the JSON leaves it out, and the Parcel code
     * writes and reads that back as null.
     */
    private List<TopicBean> data;

    /**
     * Starts false in both public constructors; only the setters or a parcel read change it.
     */
    private boolean isLocked = false;

    public SectionBean() {
        this.itemType = UNIT_ITEM;
    }

    public String getChapter() {
        return this.chapter;
    }

    public int getClazzIndex() {
        return clazzIndex;
    }

    public String getContent1() {
        return this.content1;
    }

    public String getContent2() {
        return this.content2;
    }

    public String getContent3() {
        return this.content3;
    }

    public String getContent4() {
        return this.content4;
    }

    public int getContentFlag() {
        return this.contentFlag;
    }

    public List<TopicBean> getData() {
        return this.data;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * getIsDone and isDone read the same field, just as setIsDone and setDone write it, so the two
     * accessor pairs cannot disagree.
     */
    public boolean getIsDone() {
        return this.isDone;
    }

    public boolean getIsLocked() {
        return isLocked;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getNeedVip() {
        return this.needVip;
    }

    public String getSection() {
        return this.section;
    }

    /**
     * Returns how many grid columns the row takes. For example, itemType 1 (UNIT_HEADER) gives 2,
     * and itemType 2 or any other value gives 1.
     */
    public int getSpanSize() {
        return itemType == UNIT_HEADER ? 2 : 1;
    }

    public int getStarAmount() {
        return this.starAmount;
    }

    public boolean isDone() {
        return this.isDone;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setClazzIndex(int clazzIndex) {
        this.clazzIndex = clazzIndex;
    }

    public void setContent1(String content) {
        this.content1 = content;
    }

    public void setContent2(String content) {
        this.content2 = content;
    }

    public void setContent3(String content) {
        this.content3 = content;
    }

    public void setContent4(String content) {
        this.content4 = content;
    }

    public void setContentFlag(int contentFlag) {
        this.contentFlag = contentFlag;
    }

    public void setData(List<TopicBean> QuestionList) {
        this.data = QuestionList;
    }

    public void setDone(boolean done) {
        this.isDone = done;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDone(boolean isDone) {
        this.isDone = isDone;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setNeedVip(int needVip) {
        this.needVip = needVip;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setStarAmount(int starAmount) {
        this.starAmount = starAmount;
    }

    /**
     * One question inside a lesson: stem text, a type code, an answer string, an int id and a
     * nullable Long filled from question_unique_id.
     */
    public static class TopicBean implements Parcelable {
        private String stem;
        private int type;
        private String ans;
        private int id;
        @SerializedName("question_unique_id")
        private Long uniqueId;

        public TopicBean() { }

        public String getAns() {
            return this.ans;
        }

        public int getId() {
            return id;
        }

        public String getStem() {
            return this.stem;
        }

        public int getType() {
            return this.type;
        }

        public Long getUniqueId() {
            return uniqueId;
        }

        public void setAns(String ans) {
            this.ans = ans;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setStem(String Stem) {
            this.stem = Stem;
        }

        public void setType(int Type) {
            this.type = Type;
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
            // uniqueId goes through writeValue so that a null value survives; the constructor
            // below must read the fields in exactly this order.
            dest.writeString(this.stem);
            dest.writeInt(this.type);
            dest.writeString(this.ans);
            dest.writeInt(this.id);
            dest.writeValue(this.uniqueId);
        }

        protected TopicBean(Parcel in) {
            this.stem = in.readString();
            this.type = in.readInt();
            this.ans = in.readString();
            this.id = in.readInt();
            // readValue returns null when null was written, so the cast keeps a missing id as null
            // instead of failing.
            this.uniqueId = (Long) in.readValue(Long.class.getClassLoader());
        }

        public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {
            @Override
            public TopicBean createFromParcel(Parcel source) {
                return new TopicBean(source);
            }

            @Override
            public TopicBean[] newArray(int size) {
                return new TopicBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is a boxed Long, so writeValue is used to keep null; primitives use writeInt, and
        // booleans are written as single bytes.
        dest.writeValue(this.id);
        dest.writeString(this.chapter);
        dest.writeString(this.section);
        dest.writeInt(this.starAmount);
        dest.writeByte((byte) (isDone ? 1 : 0));
        dest.writeInt(this.itemType);
        dest.writeInt(this.needVip);
        dest.writeInt(this.contentFlag);
        dest.writeString(this.content1);
        dest.writeString(this.content2);
        dest.writeString(this.content3);
        dest.writeString(this.content4);
        // writeTypedList records the list length, or a null marker, before the TopicBean entries,
        // and createTypedArrayList reads them back the same way.
        dest.writeTypedList(this.data);
        dest.writeByte((byte) (this.isLocked ? 1 : 0));
        dest.writeInt(this.clazzIndex);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. A new field must be added at
     * the same position in both methods, or every later read shifts and returns wrong values.
     */
    protected SectionBean(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.chapter = in.readString();
        this.section = in.readString();
        this.starAmount = in.readInt();
        // Any non-zero byte counts as true, matching the 1 or 0 that was written.
        this.isDone = in.readByte() != 0;
        this.itemType = in.readInt();
        this.needVip = in.readInt();
        this.contentFlag = in.readInt();
        this.content1 = in.readString();
        this.content2 = in.readString();
        this.content3 = in.readString();
        this.content4 = in.readString();
        this.data = in.createTypedArrayList(TopicBean.CREATOR);
        this.isLocked = in.readByte() != 0;
        this.clazzIndex = in.readInt();
    }

    /**
     * Lets Android rebuild SectionBean objects and arrays from a Parcel.
     */
    public static final Creator<SectionBean> CREATOR = new Creator<SectionBean>() {
        @Override
        public SectionBean createFromParcel(Parcel source) {
            return new SectionBean(source);
        }

        @Override
        public SectionBean[] newArray(int size) {
            return new SectionBean[size];
        }
    };
}
