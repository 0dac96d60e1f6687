/*
 * Models a character detail response that Gson builds from JSON and lets its inner Data travel
 * between Android components as a Parcelable. The SerializedName keys map snake_case JSON fields
 * onto properties. Data holds several raw string fields alongside list fields of the nested types.
 * Its writeToParcel and CREATOR walk every field in one fixed order and hand each nested
 * StrokePictureData, StrokeAudio, WordMeaning and MeaningData to that type's own writer or
 * CREATOR. A Parcel stores no field names, so reading only works if it follows exactly the order
 * and presence markers used when writing, and a change on one side must be mirrored on the other.
 */
package com.belvatia.activity.data.model.tools

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Wraps the whole payload under the JSON key data.
 */
data class CharacterWordDetail(
    var data: Data
):BaseBean() {

    /**
     * Properties without a SerializedName are matched by Gson's default naming to JSON keys
     * spelled exactly like the property, such as word, pinyin, audios or strokeNames.
     */
    data class Data(
        @SerializedName("stroke_audios") var audiosString:String?,
        var word:String,
        //gif图
        @SerializedName(value = "stroke_gif") var strokeGif:String,
        //拼音
        var pinyin:String,
        //笔画数
        @SerializedName(value = "stroke_count") var strokeNum:Int?,
        @SerializedName("median_data") var medianDataString:String?,
        @SerializedName("new_median_data") var oriMedianDataString:String?,
        //发音
        @SerializedName("audio_url") var wordAudio:String?,
        //字(1级笔画,2级笔画拼接而成)
        @SerializedName("stroke_data") var strokeDataString:String?,
        //组成部件
        var stroke:String,
        //偏旁部首
        var radical:String?,
        //字的释义
        @SerializedName("word_meaning") var wordMeaningString:String?,
        //教学视频
        @SerializedName(value = "lianzi_video") var video:String,
        //是否是旧的数据
        @SerializedName("is_old") var needShift:Boolean,
        @SerializedName(value = "lianzi_picture") val characterVideoCover: String?,
        @SerializedName(value = "stroke_picture") val strokePictureList: List<StrokePictureData>,
        @SerializedName(value = "is_complete") val isFromClickPre: Boolean = false,
        //字id
        var id:Int,

        var structure:String,

        var audios: List<StrokeAudio>,
        var medians: List<List<PointF>>?,
        var oriMedians: List<String>?,
        var strokes: List<String>,
        var wordMeaning: List<WordMeaning>,

        var strokeNames: List<String>

    ):Parcelable{
        /**
         * Returns 0 because no field carries a file descriptor that needs special marshalling.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Nullable Int and list fields get a leading 1 or 0 presence marker. Nullable strings need
         * no marker because writeString accepts null and readString returns it.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(audiosString)
            dest.writeString(word)
            dest.writeString(strokeGif)
            dest.writeString(pinyin)
            // For example, a strokeNum of 5 writes 1 then 5, while null writes only 0, which the
            // reader checks before reading a value.
            strokeNum?.let {
                dest.writeInt(1)
                dest.writeInt(it)
            } ?:  dest.writeInt(0)
            dest.writeString(medianDataString)
            dest.writeString(oriMedianDataString)
            dest.writeString(wordAudio)
            dest.writeString(strokeDataString)
            dest.writeString(stroke)
            dest.writeString(radical)
            dest.writeString(wordMeaningString)
            dest.writeString(video)
            // Booleans are written as 1 or 0 ints and read back as nonzero checks.
            dest.writeInt(if (needShift) 1 else 0)
            dest.writeString(characterVideoCover)
            // The count comes first so the reader knows how many StrokePictureData records follow;
            // an empty list writes just 0.
            dest.writeInt(strokePictureList.size)
            strokePictureList.forEach { it.writeToParcel(dest,0) }
            dest.writeInt(if (isFromClickPre) 1 else 0)
            dest.writeInt(id)
            dest.writeString(structure)
            dest.writeInt(audios.size)
            audios.forEach {
                it.writeToParcel(dest,0)
            }
            // Writes a presence marker, then the outer count, then for each inner list its point
            // count and points. For example, [[a,b],[c]] gives 1, 2, 2, a, b, 1, c, and null gives
            // only 0.
            medians?.let {
                dest.writeInt(1)
                dest.writeInt(it.size)
                for (i in it) {
                    dest.writeInt(i.size)
                    for (point in i) {
                        // writeParcelable records the PointF class name so readParcelable can
                        // rebuild the object with a class loader.
                        dest.writeParcelable(point,flags)
                    }
                }
            } ?: dest.writeInt(0)
            // writeStringList accepts null and createStringArrayList then returns null, so
            // oriMedians needs no separate marker.
            dest.writeStringList(oriMedians)
            dest.writeStringList(strokes)
            dest.writeInt(wordMeaning.size)
            wordMeaning.forEach {
                it.writeToParcel(dest,0)
            }
            dest.writeStringList(strokeNames)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                // Mirrors writeToParcel field by field; reading a single field out of order shifts
                // every later read onto the wrong bytes.
                override fun createFromParcel(source: Parcel): Data {
                    val audiosString = source.readString()
                    val word = source.readString()
                    val strokeGif = source.readString()
                    val pinyin = source.readString()
                    // Reads the value only when the marker is nonzero, matching the 1 or 0 written
                    // for strokeNum.
                    val strokeNum = if (source.readInt() != 0) source.readInt() else null
                    val medianDataString = source.readString()
                    val oriMedianDataString = source.readString()
                    val wordAudio = source.readString()
                    val strokeDataString  = source.readString()
                    val stroke = source.readString()
                    val radical = source.readString()
                    val wordMeaningString = source.readString()
                    val video = source.readString()
                    val needShift = source.readInt() != 0
                    val characterVideoCover = source.readString()
                    val strokePictureListSize = source.readInt()
                    // The list is presized to the written count; a count of 0 skips the loop and
                    // yields an empty list.
                    val strokePictureList=ArrayList<StrokePictureData>(strokePictureListSize)
                    for(i in 0 until strokePictureListSize){
                        strokePictureList.add(StrokePictureData.CREATOR.createFromParcel(source))
                    }
                    val isFromClickPre = source.readInt() != 0
                    val id = source.readInt()
                    val structure = source.readString()
                    val audiosSize = source.readInt()
                    val audios =ArrayList<StrokeAudio>(audiosSize)
                    for(i in 0 until audiosSize){
                        audios.add(StrokeAudio.CREATOR.createFromParcel(source))
                    }
                    val medians = if (source.readInt()==0) null else{
                        val size1 = source.readInt()
                        val medians = ArrayList<List<PointF>>(size1)
                        for(i in 0 until size1){
                            val size2 = source.readInt()
                            val point = ArrayList<PointF>(size2)
                            for(j in 0 until size2){
                                // Resolves PointF through Data's class loader; the !! makes a null
                                // entry throw.
                                point.add(source.readParcelable(Data::class.java.classLoader)!!)
                            }
                            medians.add(point)
                        }
                        medians
                    }
                    val oriMedians = source.createStringArrayList()
                    val strokes = source.createStringArrayList()
                    val wordMeaningSize = source.readInt()
                    val wordMeaning = ArrayList<WordMeaning>(wordMeaningSize)
                    for(i in 0 until wordMeaningSize){
                        wordMeaning.add(WordMeaning.CREATOR.createFromParcel(source))
                    }
                    val strokeNames = source.createStringArrayList()

                    // word, strokeGif, pinyin, stroke, video, structure, strokes and strokeNames
                    // are non-null properties, so the !! on each throws NullPointerException if
                    // the parcel held null there.
                    return Data(audiosString, word!!, strokeGif!!, pinyin!!, strokeNum, medianDataString, oriMedianDataString, wordAudio, strokeDataString, stroke!!, radical, wordMeaningString, video!!, needShift, characterVideoCover, strokePictureList, isFromClickPre, id, structure!!, audios, medians, oriMedians,strokes!!,wordMeaning,strokeNames!!)
                }

                // Gives the framework a typed array of nulls of the requested size.
                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * A named stroke picture whose URL, read from picture_url, may be null.
     */
    data class StrokePictureData(
            val name: String,
            @SerializedName(value = "picture_url") val pictureUrl: String?
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(pictureUrl)
        }

        companion object CREATOR : Parcelable.Creator<StrokePictureData> {
            override fun createFromParcel(parcel: Parcel):StrokePictureData {
                val name = parcel.readString()
                val pictureUrl = parcel.readString()
                // Only name is required; pictureUrl may come back as null.
                return StrokePictureData(
                        name!!,
                        pictureUrl
                )
            }

            override fun newArray(size: Int): Array<StrokePictureData?> = arrayOfNulls(size)
        }
    }

    /**
     * Written and read as two strings, in the order audio then name.
     */
    data class StrokeAudio(var audio:String,var name:String):Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(audio)
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StrokeAudio> = object : Parcelable.Creator<StrokeAudio> {
                override fun createFromParcel(source: Parcel): StrokeAudio {
                    // Kotlin evaluates arguments left to right, so the first readString fills
                    // audio and the second fills name, matching writeToParcel.
                    return StrokeAudio(source.readString()!!,source.readString()!!)
                }

                override fun newArray(size: Int): Array<StrokeAudio?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * A reading of the character with its pinyin, the word and a list of meanings.
     */
    data class WordMeaning(var pinyin:String,var word:String,var data:List<MeaningData>):Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(pinyin)
            dest.writeString(word)
            // Writes the meaning count before the entries so createFromParcel can loop exactly
            // that many times.
            dest.writeInt(data.size)
            data.forEach {
                it.writeToParcel(dest,0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WordMeaning> = object : Parcelable.Creator<WordMeaning> {
                override fun createFromParcel(source: Parcel): WordMeaning {
                    val pinyin = source.readString()
                    val word = source.readString()
                    val size = source.readInt()
                    val data = ArrayList<MeaningData>(size)
                    for(i in 0 until size){
                        data.add(MeaningData.CREATOR.createFromParcel(source))
                    }
                    // Throws if pinyin or word was written as null, since both are non-null
                    // properties.
                    return WordMeaning(pinyin!!,word!!,data)
                }

                override fun newArray(size: Int): Array<WordMeaning?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * One meaning plus its related words, both held as non-null strings.
     */
    data class MeaningData(var meaning:String,var words:String):Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(meaning)
            dest.writeString(words)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MeaningData> = object : Parcelable.Creator<MeaningData> {
                override fun createFromParcel(source: Parcel): MeaningData {
                    // The same left-to-right evaluation reads meaning before words, matching the
                    // write order.
                    return MeaningData(source.readString()!!,source.readString()!!)
                }

                override fun newArray(size: Int): Array<MeaningData?> = arrayOfNulls(size)
            }

        }
    }
}
