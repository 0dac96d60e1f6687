/*
 * Turns a list of sub-task scores into one average and maps a score onto two ladders, a level and
 * a star count. calculateAverageScore returns -1 when there is no usable result, and both mapping
 * functions also return -1 for any negative input.
 */
package com.belvatia.activity.data.source

import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.isNullOrEmpty

object ScoreCalculator {
    /**
     * 计算子任务分数
     */
    fun calculateAverageScore(contentList: List<SubSectionDetailBean2.Content>?): Int {
        // A null or empty list has no score, so the result is -1.
        if (contentList.isNullOrEmpty()) {
            return -1
        }
        var hasInvalidScore = false
        var totalScore = 0
        var validCount = contentList!!.size
        for (content in contentList) {
            // A type 7 entry returns its own score at once, even if an earlier entry had score -1.
            if (content.type == 7) {
                return content.score
            } else {
                if (content.score == -1) {
                    hasInvalidScore = true
                    continue
                }
                // Types 8 and 18 add nothing and shrink the divisor. Example: type 5 score 75,
                // type 1 score 90, type 8: the total is 85 + 90 = 175, the count is 2, and the
                // result is 87 by integer division.
                if (content.type == 8 || content.type == 18) {
                    validCount--
                } else {
                    totalScore += if (content.type == 5) {
                        if (70 <= content.score && 79 >= content.score) {
                            content.score + 10
                        } else if (content.score >= 80) {
                            100
                        } else {
                            content.score
                        }
                    } else {
                        content.score
                    }
                }
            }
        }
        return if (hasInvalidScore) {
            -1
        } else {
            // A list made only of types 8 and 18 leaves the count at 0 and scores 100.
            if (validCount != 0) totalScore / validCount else 100
        }
    }

    /**
     * 计算分数对应的等级
     */
    fun getGradeLevel(score: Int): Int {
        val result: Int
        // The ranges 0–59, 60–79, 80–99 and 100 and above give 0 to 3; negatives give -1.
        result = if (0 <= score && 59 >= score) {
            0
        } else if (60 <= score && 79 >= score) {
            1
        } else if (80 <= score && 99 >= score) {
            2
        } else if (score >= 100) {
            3
        } else {
            -1
        }
        return result
    }

    /**
     * 通过分数计算星级
     */
    fun getStarRating(score: Int): Int {
        val result: Int
        // The same shape with cut points 40, 60 and 80, so 80 and above is 3 stars.
        result = if (0 <= score && 39 >= score) {
            0
        } else if (40 <= score && 59 >= score) {
            1
        } else if (60 <= score && 79 >= score) {
            2
        } else if (score >= 80) {
            3
        } else {
            -1
        }
        return result
    }
}
