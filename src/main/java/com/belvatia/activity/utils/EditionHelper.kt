/*
 * Converts textbook edition names to numeric codes and back for Chinese, English and math. Each
 * subject has one lazily built map that holds both directions: the name at array index i maps to
 * code i + 1, and that code string maps back to the name. Fixed extra codes from 96 to 99 are
 * added to the same map. Code lookups return 1 for empty or unknown names.
 */
package com.belvatia.activity.utils

import android.text.TextUtils
import com.belvatia.activity.AppLike
import com.belvatia.xxb.composition.R
import java.util.HashMap

object EditionHelper {

    /**
     * Once built, each map also holds the key initialized, which marks that the resource array has
     * already been loaded.
     */
    private var mathEditionMap: HashMap<String, String>? = null
    private var englishEditionMap: HashMap<String, String>? = null
    private var chineseEditionMap: HashMap<String, String>? = null

    fun getChineseEditionCode(str: String?): Int {
        // Null or empty input returns 1 before the map is built.
        if (str == null || str.isEmpty()) {
            return 1
        } else {
            var edition = str
            // The first entry of the grade-one array is replaced by the literal 人教版 before lookup,
            // because the map is filled only from the grade-two array.
            edition = if (TextUtils.equals(
                            AppLike.instance.resources.getStringArray(
                                    R.array.chinese_edition_api_array_of_grade_one
                            )[0],
                            edition
                    )) {
                "人教版"
            } else {
                edition
            }
            initChineseEditionMap()
            return if (TextUtils.isEmpty(edition)) {
                chineseEditionMap!!["人教版"]!!.toInt()
            } else {
                // For example, with a three-name grade-two array the second name gives 2 and an
                // unlisted name gives 1.
                var id = 1
                if (chineseEditionMap!![edition] != null) {
                    id = chineseEditionMap!![edition]!!.toInt()
                }
                id
            }
        }
    }

    fun getEnglishEditionCode(str: String?): Int {
        if (str == null || str.isEmpty()) {
            return 1
        } else {
            initEnglishEditionMap()
            var edition = str
            if (TextUtils.isEmpty(edition)) {
                return Integer.parseInt(englishEditionMap!!["人教新起点"])
            }

            var result = 1
            if (englishEditionMap!![edition] != null) {
                result = englishEditionMap!![edition]!!.toInt()
            }

            return result
        }

    }

    fun getMathEditionCode(str: String?): Int {
        if (str == null || str.isEmpty()) {
            return 1
        } else {
            initMathEditionMap()
            var edition = str

            if (TextUtils.isEmpty(edition)) {
                return englishEditionMap!!["人教版"]!!.toInt()
            }

            var result = 1
            if (mathEditionMap!![edition] != null) {
                result = mathEditionMap!![edition]!!.toInt()
            }

            return result
        }
    }

    /**
     * The id is looked up as its decimal string, so 97 finds 三年级起点通用版. An id of -1 returns null
     * before the map is built, and an id with no entry also returns null.
     */
    fun getEnglishEditionName(editionId: Int): String? {
        if (editionId == -1) {
            return null
        }
        initEnglishEditionMap()
        return englishEditionMap?.get(editionId.toString())
    }

    private fun initEnglishEditionMap() {
        if (englishEditionMap == null) {
            englishEditionMap = HashMap()
        }
        // The sentinel key makes the resource read happen once; later calls skip it.
        if (!englishEditionMap!!.containsKey("initialized")) {
            val editionArray = AppLike.instance.resources.getStringArray(R.array.english_edition_api_array)

            for (i in editionArray.indices) {
                // If a name appears twice in the array, its name-to-code entry keeps the later
                // index, but both codes still map back to that name.
                englishEditionMap!![(i + 1).toString()] = editionArray[i]
                englishEditionMap!![editionArray[i]] = (i + 1).toString()
            }
            englishEditionMap!!["initialized"] = "true"
            // The fixed codes are written after the loop, so they replace any array entry stored
            // under the same key.
            englishEditionMap!!["96"] = "不学英语"
            englishEditionMap!!["不学英语"] = "96"
            englishEditionMap!!["三年级起点通用版"] = "97"
            englishEditionMap!!["97"] = "三年级起点通用版"
            englishEditionMap!!["通用版"] = "98"
            englishEditionMap!!["98"] = "通用版"
            englishEditionMap!!["99"] = "其他"
            englishEditionMap!!["其他"] = "99"
        }
    }

    fun getChineseEditionName(editionId: Int): String? {
        if (editionId == -1) {
            return null
        }
        initChineseEditionMap()
        return chineseEditionMap?.get(editionId.toString())
    }

    private fun initChineseEditionMap() {
        if (chineseEditionMap == null) {
            chineseEditionMap = HashMap()
        }
        if (!chineseEditionMap!!.containsKey("initialized")) {
            val editionArray = AppLike.instance.resources.getStringArray(R.array.chinese_edition_api_array_from_grade_two)

            for (i in editionArray.indices) {
                chineseEditionMap!![(i + 1).toString()] = editionArray[i]
                chineseEditionMap!![editionArray[i]] = (i + 1).toString()
            }
            chineseEditionMap!!["initialized"] = "true"
            // Chinese and math add only codes 98 and 99; English also adds 96 and 97.
            chineseEditionMap!!["通用版"] = "98"
            chineseEditionMap!!["98"] = "通用版"
            chineseEditionMap!!["99"] = "其他"
            chineseEditionMap!!["其他"] = "99"
        }
    }

    fun getMathEditionName(editionId: Int): String? {
        if (editionId == -1) {
            return null
        }
        initMathEditionMap()
        return mathEditionMap?.get(editionId.toString())
    }

    private fun initMathEditionMap() {
        if (mathEditionMap == null) {
            mathEditionMap = HashMap()
        }
        if (!mathEditionMap!!.containsKey("initialized")) {
            val editionArray = AppLike.instance.resources.getStringArray(R.array.math_edition_api_array)

            for (i in editionArray.indices) {
                mathEditionMap!![(i + 1).toString()] = editionArray[i]
                mathEditionMap!![editionArray[i]] = (i + 1).toString()
            }
            mathEditionMap!!["initialized"] = "true"
            mathEditionMap!!["98"] = "通用版"
            mathEditionMap!!["通用版"] = "98"
            mathEditionMap!!["99"] = "其他"
            mathEditionMap!!["其他"] = "99"
        }
    }
}
