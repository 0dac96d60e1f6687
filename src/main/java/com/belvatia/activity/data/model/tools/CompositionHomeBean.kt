/*
 * Holds a parsed response with two lists, typeData and gradeData, and flattens them into rows for
 * a multi-type list adapter. Data, TypeData and GradeData each write their fields to a Parcel and
 * rebuild them through CREATOR in the same field order, so the write and read sides must change
 * together. getList builds a title row, one row per TypeData, a second title row, then a fixed set
 * of grade rows that take server values by position. defaultResult is JSON text in the same shape
 * as the response.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CompositionHomeBean(
  var data: Data
) : BaseBean() {
  data class Data(
      @SerializedName("type_data")  var typeData: List<TypeData>,
      @SerializedName("grade_data") var gradeData: List<GradeData>
  ) : Parcelable {

    /**
     * Each list is written as its size followed by its elements. createFromParcel reads the size
     * first to know how many records to pull, so the two lists must stay in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(typeData.size)
      typeData.forEach { it.writeToParcel(parcel, 0) }
      parcel.writeInt(gradeData.size)
      gradeData.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
          val typeDataSize = parcel.readInt()
          // The capacity is preset to the count read just before. repeat then reads exactly that
          // many TypeData records from the current parcel position. A count of 0 reads nothing
          // more.
          val typeData = ArrayList<TypeData>(typeDataSize).apply {
            repeat(typeDataSize) {
              add(TypeData.CREATOR.createFromParcel(parcel))
            }
          }
          val gradeDataSize = parcel.readInt()
          val gradeData = ArrayList<GradeData>(gradeDataSize).apply {
            repeat(gradeDataSize) {
              add(GradeData.CREATOR.createFromParcel(parcel))
            }
          }
          return Data(typeData, gradeData)
        }

        override fun newArray(size: Int): Array<Data?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  data class TypeData(
      @SerializedName("type_id")   var typeId: Int,
      @SerializedName("type_name") var typeName: String
  ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(typeId)
      parcel.writeString(typeName)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<TypeData> {
        override fun createFromParcel(parcel: Parcel): TypeData {
          // The String read back is forced non-null because the constructor needs a String, so a
          // null read here throws.
          return TypeData(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TypeData?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  data class GradeData(
      @SerializedName("grade")     var grade: Int,
      @SerializedName("click_num") var clickNum: Int
  ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(grade)
      parcel.writeInt(clickNum)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<GradeData> {
        override fun createFromParcel(parcel: Parcel): GradeData {
          // Reads grade then clickNum, matching the order in writeToParcel.
          return GradeData(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<GradeData?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  /**
   * One flat row type serves all three row kinds. Only the fields for its type are set, and the
   * rest keep 0 or "".
   */
  class Item : MultiItemEntity {
    var type       = 0
    var typeId     = 0
    var typeName   = ""
    var gradeRes   = 0
    var gradeTitle = ""
    var gradeHint  = ""
    var grade      = 0
    var clickNum   = 0
    var titleName  = ""
    var titleHint  = ""

    /**
     * The adapter picks a layout from this value, which is one of the DATA_TYPE_ constants set in
     * getList.
     */
    override fun getItemType(): Int {
      return type
    }
  }

  /**
   * With the six type_data entries in defaultResult, the result has 1 + 6 + 1 + 6 = 14 rows.
   */
  fun getList(): ArrayList<Item> {
    val list = arrayListOf<Item>()

    val titleItem1 = Item().also {
      it.type = DATA_TYPE_TITLE
      it.titleName = "写作素材"
      it.titleHint = "小学素材大全"
    }
    list.add(titleItem1)

    data.typeData.also {
      it.forEach { data ->
        val typeItem = Item().also { item->
          item.typeId = data.typeId
          item.typeName = data.typeName
          item.type = DATA_TYPE_ITEM
        }
        list.add(typeItem)
      }
    }

    val titleItem2 = Item().also {
      it.type = DATA_TYPE_TITLE
      it.titleName = "范文欣赏"
      it.titleHint = "全年级适龄内容阅读"
    }
    list.add(titleItem2)

    val gradeRes = listOf("一年级适用", "二年级适用", "三年级适用", "四年级适用", "五年级适用", "六年级适用")
    val gradeHint = listOf("观察生活，积累词句", "看图写话，言之有趣", "谋篇布局，言之有序", "深入思考，言之有物", "善用修辞，言之有情", "审题立意，言之有悟")
    // The loop bound comes from gradeRes, so there are six grade rows whatever gradeData holds.
    // gradeHint needs at least as many entries.
    for (index in 0 until gradeRes.size) {
      val gradeItem = Item().also {
        it.gradeTitle = gradeRes[index]
        it.gradeHint = gradeHint[index]
        // The 0-based index is the fallback grade. A gradeData entry at the same position replaces
        // it. With four gradeData entries, rows 0 to 3 take the server grade and clickNum, while
        // rows 4 and 5 keep grade 4 and 5 and clickNum 0.
        it.grade = index
        if (index < data.gradeData.size) {
          val gradeData = data.gradeData[index]
          it.grade = gradeData.grade
          it.clickNum = gradeData.clickNum
        }
        it.type = DATA_TYPE_GRADE
      }
      list.add(gradeItem)
    }
    return list
  }

  companion object {
    /**
     * These are the row kind codes returned by Item.getItemType.
     */
    const val DATA_TYPE_TITLE = 1
    const val DATA_TYPE_ITEM  = 2
    const val DATA_TYPE_GRADE = 3
    /**
     * The data object here holds type_data and grade_data arrays under the same keys as the
     * SerializedName fields above. Its grade values run from 1 to 6, while the fallback in getList
     * runs from 0 to 5.
     */
    const val defaultResult = "{\n" +
        "\t\"status\": true,\n" +
        "\t\"data\": {\n" +
        "\t\t\"type_data\": [{\n" +
        "\t\t\t\"type_id\": 1,\n" +
        "\t\t\t\"type_name\": \"人物描写\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"type_id\": 2,\n" +
        "\t\t\t\"type_name\": \"景物描写\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"type_id\": 3,\n" +
        "\t\t\t\"type_name\": \"诗词成语\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"type_id\": 4,\n" +
        "\t\t\t\"type_name\": \"满分首尾\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"type_id\": 5,\n" +
        "\t\t\t\"type_name\": \"优美句段\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"type_id\": 6,\n" +
        "\t\t\t\"type_name\": \"哲理故事\"\n" +
        "\t\t}],\n" +
        "\t\t\"grade_data\": [{\n" +
        "\t\t\t\"grade\": 1,\n" +
        "\t\t\t\"click_num\": 998\n" +
        "\t\t}, {\n" +
        "\t\t\t\"grade\": 2,\n" +
        "\t\t\t\"click_num\": 998\n" +
        "\t\t}, {\n" +
        "\t\t\t\"grade\": 3,\n" +
        "\t\t\t\"click_num\": 998\n" +
        "\t\t}, {\n" +
        "\t\t\t\"grade\": 4,\n" +
        "\t\t\t\"click_num\": 998\n" +
        "\t\t}, {\n" +
        "\t\t\t\"grade\": 5,\n" +
        "\t\t\t\"click_num\": 998\n" +
        "\t\t}, {\n" +
        "\t\t\t\"grade\": 6,\n" +
        "\t\t\t\"click_num\": 998\n" +
        "\t\t}]\n" +
        "\t}\n" +
        "}"
  }
}
