/*
 * Tracks the app's live activities through Application lifecycle callbacks, so other code can
 * finish them in bulk or reach the one in front. Nothing is tracked until initialize is called
 * with the Application: created activities are added to the list and destroyed ones removed.
 * Resuming and pausing one activity class name starts and stops recording 11 on SyncTimeHelper. A
 * single shared instance is reached through instance.
 */
package com.belvatia.activity.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.belvatia.activity.ui.base.BaseActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Activity Manager
 */
class AppActivityManager {
    private var application: Application? = null

    /**
     * CopyOnWriteArrayList lets the forEach loops below walk a snapshot while lifecycle callbacks
     * add or remove entries, avoiding ConcurrentModificationException.
     */
    private val activities = CopyOnWriteArrayList<Activity>()

    var currentBaseActivity: BaseActivity? = null
    var currentActivity: Activity? = null

    companion object {
        val instance: AppActivityManager
            get() = SingletonHolder.instance
    }

    /**
     * The holder object is initialised on first access to instance, which creates the single
     * manager at that point.
     */
    private object SingletonHolder {
        val instance = AppActivityManager()
    }

    /**
     * @param application Application
     *
     * 初始化对象
     */
    fun initialize(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
                activity?.let { activities.add(it) }
            }

            override fun onActivityStarted(activity: Activity?) {

            }

            override fun onActivityResumed(activity: Activity?) {
                // Recording 11 runs only while this activity is resumed; onActivityPaused stops it
                // again.
                if (activity?.localClassName == "com.rjsz.frame.diandu.activity.PRViewActivity") {
                    SyncTimeHelper.singleton.startRecording(11)
                }
                (activity as? BaseActivity)?.let {
                    currentBaseActivity = it
                }
                // The resumed activity is the one in front; onActivityDestroyed clears it again.
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity?) {
                if (activity?.localClassName == "com.rjsz.frame.diandu.activity.PRViewActivity") {
                    SyncTimeHelper.singleton.stopRecording(11)
                }
            }

            override fun onActivityStopped(activity: Activity?) {

            }

            override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {

            }

            override fun onActivityDestroyed(activity: Activity?) {
                activities.remove(activity)
                // When the tracked BaseActivity goes away, the loop keeps overwriting the field,
                // so the last BaseActivity left in list order wins; e.g. with [A (Base), B, C
                // (Base)] and C destroyed, A becomes current, and null if none remain.
                if (activity == currentBaseActivity) {
                    currentBaseActivity = null
                    activities.toList().forEach { baseActivity ->
                        if (baseActivity is BaseActivity) {
                            currentBaseActivity = baseActivity
                        }
                    }
                }
                if (activity == currentActivity) {
                    currentActivity = null
                }
            }
        })
    }

    /**
     * finish other activities
     */
    fun finishOthersDelayed(clazz: Class<*>) {
        // Waits 300 ms on the main thread, then finishes every activity whose simple class name
        // differs; classes sharing a simple name across packages count as equal.
        Handler(Looper.getMainLooper()).postDelayed({
            activities.forEach {
                if (it.javaClass.simpleName != clazz.simpleName) {
                    it.finish()
                    // Passing 0, 0 suppresses the closing transition animation.
                    it.overridePendingTransition(0, 0)
                }
            }
        }, 300)
    }

    /**
     * finish activities
     */
    fun finishActivities(clazz: Class<*>) {
        // Finishes every instance whose simple class name matches, not only the first.
        activities.forEach {
            if (it.javaClass.simpleName == clazz.simpleName) {
                it.finish()
                it.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * finish all
     */
    fun finishAll() {
        activities.forEach {
            it.finish()
            it.overridePendingTransition(0, 0)
        }
    }
}
