/*
 * Counts how many whole seconds a course video actually plays and reports that count, with the
 * video's SensorProperties, in leave and finish events sent through SensorsTracker.track. resume
 * stamps the elapsed-realtime clock, and pause adds the seconds since that stamp;
 * addWatchedSeconds lets callers add time counted elsewhere. reset zeroes the count and starts the
 * clock that the reported length field measures from, so it should run before trackLeave or
 * finish.
 */
package com.belvatia.activity.analytics2

import android.os.SystemClock
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.CourseVideoBean
import org.json.JSONObject

class CourseVideoTracker(sensorsProperties: CourseVideoBean.SensorProperties) : WatchTimer {

    private val properties = sensorsProperties

    /**
     * -1 means resume has never run, so a pause before any resume adds nothing.
     */
    private var resumeTime: Long = -1L
    private var watchedSeconds: Int = 0
    private var playing: Boolean = false
    private var startTime: Long = 0

    fun addWatchedSeconds(seconds: Int) {
        watchedSeconds += seconds
    }

    fun getWatchedSeconds(): Int {
        return watchedSeconds
    }

    override fun pause() {
        // Add the whole seconds played since the last resume
        if (resumeTime != -1L) {
            if (playing) {
                val currentTime = SystemClock.elapsedRealtime()
                // Only whole seconds count: resume at 10000 ms and pause at 13700 ms adds 3,
                // dropping 700 ms.
                watchedSeconds += ((currentTime - resumeTime) / 1000).toInt()
                resumeTime = currentTime
            }
        }
        // Clearing playing makes a second pause in a row add nothing.
        playing = false
    }

    override fun resume() {
        resumeTime = SystemClock.elapsedRealtime()
        playing = true
    }

    override fun reset() {
        watchedSeconds = 0
        startTime = SystemClock.elapsedRealtime()
    }

    fun trackLeave(quitMillis: Long) {
        val jsonObject = JSONObject()
        jsonObject.put("videoID", properties.videoId)
        jsonObject.put("video_id", properties.videoDetailId)
        jsonObject.put("video_title", properties.videoTitle)
        // Seconds since reset, which includes paused time, unlike actual_watch_length.
        jsonObject.put("length", (SystemClock.elapsedRealtime() - startTime) / 1000)
        jsonObject.put("video_length", properties.length)
        jsonObject.put("actual_watch_length", watchedSeconds)
        jsonObject.put("is_today_course", properties.isTodayCourse)
        jsonObject.put("is_vip", AppLike.instance.isVip)
        jsonObject.put("subsection_id_str", properties.subsectionId.toString())
        // A negative quitMillis reports 0; otherwise whole seconds are sent, so 2500 becomes 2.
        jsonObject.put("quit_length", if(quitMillis < 0) 0L else quitMillis / 1000)
        SensorsTracker.track("a_event_leave_course_video", jsonObject)
    }

    override fun finish() {
        val jsonObject = JSONObject()
        jsonObject.put("videoID", properties.videoId)
        jsonObject.put("video_id", properties.videoDetailId)
        jsonObject.put("video_title", properties.videoTitle)
        jsonObject.put("length", (SystemClock.elapsedRealtime() - startTime) / 1000)
        jsonObject.put("video_length", properties.length)
        jsonObject.put("actual_watch_length", watchedSeconds)
        jsonObject.put("is_today_course", properties.isTodayCourse)
        jsonObject.put("course_id", properties.courseId)
        jsonObject.put("course_title", properties.courseTitle)
        jsonObject.put("subsection_id", properties.subsectionId)
        jsonObject.put("subsection_title", properties.subsectionName)
        jsonObject.put("subsection_mix_id", properties.subsectionMixId)
        jsonObject.put("content_finished", properties.contentFinishedBefore)
        SensorsTracker.track("a_event_finish_course_video", jsonObject)
    }
}
