/*
 * Keeps one recording session in memory: a learning type, its start time on the server clock and
 * its start on the monotonic clock. Call startRecording and then stopRecording with the same type.
 * stopRecording measures the session on the monotonic clock and adds it to the home-page totals in
 * AppKvStore. It also adds the session to a per-subject counter and to LearnTaskTime rows keyed by
 * module, type and date. sync uploads those rows through LearnTimeRepository unless the user is a
 * visitor.
 */
package com.belvatia.activity.utils

import android.os.SystemClock
import com.belvatia.activity.AppLike
import com.belvatia.activity.applyIOSchedulers
import com.belvatia.activity.data.db.DaoManager
import com.belvatia.activity.data.model.entity.LearnTaskTime
import com.belvatia.activity.data.model.entity.LearnTaskTimeDao
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.LearnTimeRepository
import com.belvatia.activity.isNullOrEmpty
import io.reactivex.Observable
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Locale

class SyncTimeHelper private constructor() {

    companion object {
        val singleton: SyncTimeHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SyncTimeHelper() }
    }

    /**
     * -1 means unset, and setModule writes the value only when it changes; module 4 makes
     * stopRecording file sessions under their type.
     */
    private var module = -1
    private var type = -1
    /**
     * Wall-clock start, used only to decide which calendar date the session began on.
     */
    private var startTime = -1L
    /**
     * Monotonic start, so the measured length is not affected by clock changes.
     */
    private var startElapsed = -1L

    fun setModule(module: Int) {
        if (this.module != module) {
            this.module = module
        }
    }

    /**
     * Records the following sessions under module and uploads the stored ones, as the home page
     * does when it opens.
     */
    fun syncTime(module: Int) {
        setModule(module)
        sync {}
    }

    /**
     * Nothing is uploaded while AppLike.instance.isVisitor is true.
     */
    fun sync(whenSuccess: () -> Unit) {
        if (AppLike.instance.isVisitor) {
            return
        }
        LearnTimeRepository.instance.uploadLearnTimes(whenSuccess)
    }

    fun startRecording(type: Int) {
        if (type == -1) {
            return
        }
        // Starting again before stopping overwrites the previous start, so that earlier session is
        // lost.
        this.type = type
        startTime = currentTimeMillis()
        startElapsed = SystemClock.elapsedRealtime()
    }

    fun stopRecording(type: Int) {
        // A stop for a type other than the one recorded discards the whole session.
        if (type == -1 || this.type != type) {
            this.type = -1
            startTime = -1
            startElapsed = -1
            return
        }
        val elapsed = SystemClock.elapsedRealtime() - startElapsed
        // Sessions shorter than two seconds are ignored, and the recorded start is kept.
        if (elapsed < 2000) {
            return
        }
        // Database and store writes run on the IO scheduler, and any error goes to the empty
        // handler.
        Observable.just(true)
            .applyIOSchedulers()
            .subscribe( {
                val seconds = 1000L
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                val startDate = simpleDateFormat.format(startTime)
                val endTime = currentTimeMillis()
                val endDate = simpleDateFormat.format(endTime)
                // Integer division truncates, so 2999 ms counts as 2 seconds.
                AppKvStore.setHomeLearnViewTotalTime(AppKvStore.getHomeLearnViewTotalTime() + (elapsed / 1000))
                // With module 4 the type becomes the module, so type 102 is filed as math below.
                var realModule = if (module == 4) type else module
                when (realModule) {
                    101 -> {
                        AppKvStore.addSubjectLearnSeconds("chinese", (elapsed / seconds).toInt())
                    }
                    102 -> {
                        AppKvStore.addSubjectLearnSeconds("math", (elapsed / seconds).toInt())
                    }
                    103 -> {
                        AppKvStore.addSubjectLearnSeconds("english", (elapsed / seconds).toInt())
                    }
                }

                // The dates differ when the session crossed midnight, and its length is split
                // between the two days.
                if (startDate != endDate) {
                    // Start 23:59:00, end 00:01:30 and elapsed 150000 ms give endRemainder 90000,
                    // so 60 s goes to the start date and 90 s to the end date.
                    val endRemainder = millisSinceDate(endDate, endTime)
                    // Today's counter is replaced with only the time after midnight, because the
                    // new day starts here.
                    AppKvStore.setHomeLearnViewTodayTime(endRemainder / seconds)
                    AppKvStore.setHomeLearnViewDate(endDate)
                    var time = DaoManager.instance.getSession()?.learnTaskTimeDao
                        ?.queryBuilder()
                        ?.where(LearnTaskTimeDao.Properties.Module.eq(realModule),
                            LearnTaskTimeDao.Properties.Type.eq(type),
                            LearnTaskTimeDao.Properties.Date.eq(startDate))
                        ?.build()
                        ?.unique()

                    if (time == null) {
                        time = LearnTaskTime()
                        // this.type equals type here, because the check at the top of
                        // stopRecording passed.
                        time.type = this.type
                        time.module = realModule
                        time.length = (elapsed - endRemainder) / seconds
                        time.date = startDate
                        DaoManager.instance.getSession()?.learnTaskTimeDao?.insertOrReplace(time)
                    } else {
                        time.length += (elapsed - endRemainder) / seconds
                        DaoManager.instance.getSession()?.learnTaskTimeDao?.update(time)
                    }

                    val lastTimeList = DaoManager.instance.getSession()?.learnTaskTimeDao
                        ?.queryBuilder()
                        ?.where(LearnTaskTimeDao.Properties.Module.eq(realModule),
                            LearnTaskTimeDao.Properties.Date.eq(endDate),
                            LearnTaskTimeDao.Properties.Type.eq(type))
                        ?.build()
                        ?.list()

                    // A new row is inserted for the end date, or its first match has the time
                    // added.
                    if (lastTimeList.isNullOrEmpty()) {
                        val lastTime = LearnTaskTime()
                        lastTime.type = this.type
                        lastTime.module = realModule
                        lastTime.length = endRemainder / seconds
                        lastTime.date = endDate
                        DaoManager.instance.getSession()?.learnTaskTimeDao?.insertOrReplace(lastTime)
                    } else {
                        val lastTime = lastTimeList!![0]
                        lastTime.length += endRemainder / seconds
                        DaoManager.instance.getSession()?.learnTaskTimeDao?.update(lastTime)
                    }
                } else {
                    //最后保存homeLearnViewDate和今日添加在线学习时长
                    if (AppKvStore.getHomeLearnViewDate().isEmpty() || AppKvStore.getHomeLearnViewDate() != startDate) {
                        AppKvStore.setHomeLearnViewDate(startDate)
                        AppKvStore.setHomeLearnViewTodayTime(0)
                    }
                    // Adds the whole session to today's counter once the stored date has been
                    // brought to the start date.
                    AppKvStore.setHomeLearnViewTodayTime(AppKvStore.getHomeLearnViewTodayTime() + elapsed / seconds)

                    val timeList = DaoManager.instance.getSession()?.learnTaskTimeDao
                        ?.queryBuilder()
                        ?.where(LearnTaskTimeDao.Properties.Module.eq(realModule),
                            LearnTaskTimeDao.Properties.Date.eq(startDate),
                            LearnTaskTimeDao.Properties.Type.eq(type))
                        ?.build()
                        ?.list()
                    // Only the first matching row is updated, and any further rows for the same
                    // key are left unchanged.
                    if (timeList.isNullOrEmpty()) {
                        val time = LearnTaskTime()
                        time.type = this.type
                        time.module = realModule
                        time.length = elapsed / seconds
                        time.date = startDate
                        DaoManager.instance.getSession()?.learnTaskTimeDao?.insertOrReplace(time)
                    } else {
                        val time = timeList!![0]
                        time.length += elapsed / seconds
                        DaoManager.instance.getSession()?.learnTaskTimeDao?.update(time)
                    }
                }
            }, { })
    }

    /**
     * Parses a yyyy-MM-dd string as midnight of that date and returns the milliseconds from then
     * to endTime.
     */
    private fun millisSinceDate(cstString: String, endTime: Long): Long {
        val cstTime = DateTime.parse(cstString)
        return endTime - cstTime.millis
    }

    fun currentTimeMillis(): Long {
        // Without a server time the device clock is used.
        return if (AppLike.instance.serverTime == -1L) {
            DateTime.now().millis
        } else {
            // The server time is advanced by the monotonic time since the sync: serverTime 1000000
            // and a sync 5000 ms ago give 1005000; an unset sync time adds nothing.
            val elapsedTime = if (AppLike.instance.syncElapsedTime == -1L) {
                0L
            } else SystemClock.elapsedRealtime() - AppLike.instance.syncElapsedTime
            AppLike.instance.serverTime.plus(elapsedTime)
        }
    }
}
