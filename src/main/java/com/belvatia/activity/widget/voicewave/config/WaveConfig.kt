/*
 * Declares accessors for a label, a description, low, mid and high thresholds, a default score and
 * a maximum score; every accessor as written throws NullPointerException instead of returning, so
 * any call ends in that exception.
 */
package com.belvatia.activity.widget.voicewave.config

class WaveConfig {

    /**
     * label
     */
    fun getLabel(): String {
        throw NullPointerException()
    }
    /**
     * 解释
     */
    fun getDescription(): String {
        throw NullPointerException()
    }

    /**
     * 低阈值
     */
    fun getLowThreshold(): Int? {
        throw NullPointerException()
    }

    /**
     * 中阈值
     */
    fun getMidThreshold(): Int? {
        throw NullPointerException()
    }

    /**
     * 高阈值
     */
    fun getHighThreshold(): Int? {
        throw NullPointerException()
    }

    /**
     * 默认分数
     */
    fun getDefaultScore(): Int? {
        throw NullPointerException()
    }

    /**
     * 最大分数
     */
    fun getMaxScore(): Int? {
        throw NullPointerException()
    }
}
