/*
 * Loads the grade records from the bundled asset grade.json once, when the object is first used,
 * and answers lookups between grade numbers and display names. The JSON is parsed three times, so
 * grades, guideGrades and filteredGrades hold separate record objects and editing one list leaves
 * the others unchanged. Name and number lookups read only grades, removeSeventhGrade edits only
 * guideGrades, and setChosenGrades rebuilds only filteredGrades.
 */
package com.belvatia.activity.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.XXBGrade
import com.belvatia.activity.data.model.guide.ChooseGuideInfo

object GradeManager {

    private var grades = ArrayList<XXBGrade>()
    
    private var guideGrades = ArrayList<XXBGrade>()

    private var filteredGrades = ArrayList<XXBGrade>()

    /**
     * The grade the user is working in, set when the composition list opens.
     */
    var grade: Int = 1
    
    init {
        loadGrades()
    }

    private fun loadGrades(){
        val gradeJson = FileStorageHelper.readAssetFile(AppLike.instance, "grade.json")
        grades = Gson().fromJson<ArrayList<XXBGrade>>(gradeJson, object : TypeToken<List<XXBGrade>>() {}.type)
        guideGrades = Gson().fromJson<ArrayList<XXBGrade>>(gradeJson, object : TypeToken<List<XXBGrade>>() {}.type)
        filteredGrades = Gson().fromJson<ArrayList<XXBGrade>>(gradeJson, object : TypeToken<List<XXBGrade>>() {}.type)
    }

    /**
     * Matches either the regular or the summer name and returns the first match in list order; an
     * unknown name falls back to grade 1.
     */
    fun getGradeNumber(name: String?): Int {
        for (grade in grades) {
            if (grade.name == name || grade.summerName == name) {
                return grade.grade
            }
        }
        return 1
    }

    /**
     * The summer name is used in summer months, as decided by SemesterHelper, and the regular name
     * otherwise; both return null when no record has that number.
     */
    fun getGradeName(gradeNumber: Int): String? {
        return if (SemesterHelper.isSummerMonth()) {
            findSummerName(gradeNumber)
        } else findName(gradeNumber)
    }

    fun findName(gradeNumber: Int): String? {
        for (grade in grades) {
            if (grade.grade == gradeNumber) {
                return grade.name
            }
        }
        return null
    }

    private fun findSummerName(gradeNumber: Int): String? {
        for (grade in grades) {
            if (grade.grade == gradeNumber) {
                return grade.summerName
            }
        }
        return null
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller affect every later
     * lookup.
     */
    fun getGrades(): ArrayList<XXBGrade>{
        return grades
    }

    /**
     * The loop keeps the last index whose grade is 7, so only one entry is removed per call;
     * nothing changes when no such entry exists.
     */
    fun removeSeventhGrade(){
        var removeIndex = -1
        for ((index, grade) in guideGrades.withIndex()) {
            if (grade.grade == 7) {
                removeIndex = index
            }
        }
        if(removeIndex != -1){
            guideGrades.removeAt(removeIndex)
        }
    }

    private fun findGrade(grade: Int): XXBGrade?{
        for (item in grades) {
            if (item.grade == grade) {
                return item
            }
        }
        return null
    }

    /**
     * The list is cleared first, so each call replaces the earlier choice. Each chosen grade is
     * matched by its groupCode against a grade number, and ones without a match are skipped. The
     * new record takes its display name from the chosen grade and its summer name, number and
     * stage from the asset record, keeping the order of gradeList.
     */
    fun setChosenGrades(gradeList: List<ChooseGuideInfo.Grade>){
        filteredGrades.clear()
        for (grade in gradeList) {
            val xxbGrade = findGrade(grade.groupCode)
            if(xxbGrade != null){
                filteredGrades.add(XXBGrade(grade.gradeName, xxbGrade.summerName, xxbGrade.grade, xxbGrade.stage))
            }
        }
    }
}
