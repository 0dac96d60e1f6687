/*
 * Wraps the Sensors Analytics SDK for the app. It starts and configures the SDK, keeps super
 * properties that ride along on every later event, writes user profile fields and records named
 * events. Most tracking methods also send the same event to AnalyticsHelper as a Bundle, so both
 * back ends receive it. initSdk has to run before the rest, because every other method goes
 * through SensorsDataAPI.sharedInstance(). If the privacy alert has not yet been shown, collection
 * stays disabled until enableCollection is called. The grade is always taken from tempGrade for
 * visitors and from grade otherwise, and times come from the server clock.
 */
package com.belvatia.activity.analytics2

import android.app.Application
import android.os.Build
import android.os.Bundle
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics.AnalyticsHelper
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.vip.VipBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.utils.DateUtils
import com.belvatia.activity.utils.GradeManager
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.joda.time.DateTimeZone
import org.json.JSONObject
import java.util.ArrayList

object SensorsTracker {

    /**
     * Every step shares one try block, so an exception in any call skips all the steps after it,
     * and the failure is only printed.
     */
    fun initSdk(application: Application) {
        try {
            val saConfigOptions = SAConfigOptions("https://analytics.example/sa?project=default")
                .setAutoTrackEventType(3)
            saConfigOptions.enableLog(true)

            // Collection stays off until the privacy alert has been shown
            if (!AppKvStore.isLaunchPrivacyAlerted()) {
                // enableCollection is the call that turns collection back on.
                saConfigOptions.disableDataCollect()
            }

            SensorsDataAPI.startWithConfigOptions(
                application,
                saConfigOptions
            )
            // Ties events to AppLike's signature until trackLoginSuccess or trackRegisterSuccess
            // calls login with the user id.
            SensorsDataAPI.sharedInstance().identify(
                AppLike.instance.signature
            )

            // The SDK attaches super properties to every event tracked afterwards; later calls to
            // registerSuperProperties add or overwrite single keys such as is_vip or grade.
            val superProperties = JSONObject()
            // The channel is interpolated as is here, so a null channel shows as the text null,
            // while package_channel falls back to xxb.
            superProperties.put("platform_type", "Android_${AppLike.instance.channel}")
            superProperties.put("product_name", "${AppLike.instance.appLabel}app")
            superProperties.put("is_vip", AppLike.instance.isVip)
            superProperties.put("package_channel", AppLike.instance.channel ?: "xxb")
            // A visitor counts as not logged in.
            superProperties.put("is_login_app", AppLike.instance.isVisitor.not())
            superProperties.put(
                "grade", GradeManager.findName(
                    when {
                        AppLike.instance.isVisitor -> {
                            AppLike.instance.tempGrade
                        }
                        else -> {
                            AppLike.instance.grade
                        }
                    }
                )
            )
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)

            val time = try {
                // Server time is shown in a fixed named zone. If that conversion throws, the same
                // server time is formatted in its own zone instead, and an exception from that
                // fallback reaches the outer catch.
                DateUtils.getServerTime().withZone(DateTimeZone.forID("Asia/Shanghai"))
                    .toString("yyyy-MM-dd HH:mm:ss.sss")
            } catch (e: Exception) {
                DateUtils.getServerTime().toString("yyyy-MM-dd HH:mm:ss.sss")
            }
            val profileProperties = JSONObject()
            // profileSet overwrites the stored value each time, unlike profileSetOnce.
            profileProperties.put("package_channel", AppLike.instance.channel ?: ("${AppLike.instance.channel}-release"))
            profileProperties.put("last_open_app_time", time)
            SensorsDataAPI.sharedInstance().profileSet(profileProperties)

            reportGradeProfile()

            // Turns on page-view tracking for fragments; the list below then excludes the helper
            // fragments that the immersion bar and Glide libraries attach.
            SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen()

            val ignoreArrayFragments = ArrayList<Class<*>>()
            ignoreArrayFragments.add(com.gyf.immersionbar.SupportRequestBarManagerFragment::class.java)
            ignoreArrayFragments.add(com.bumptech.glide.manager.SupportRequestManagerFragment::class.java)
            SensorsDataAPI.sharedInstance().ignoreAutoTrackFragments(ignoreArrayFragments)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Overwrites last_open_app_time with the current server time on each call. Unlike initSdk, it
     * has no outer try, so an exception from the fallback formatting reaches the caller.
     */
    fun updateLastOpenTime() {
        val time = try {
            DateUtils.getServerTime().withZone(DateTimeZone.forID("Asia/Shanghai"))
                .toString("yyyy-MM-dd HH:mm:ss.sss")
        } catch (e: Exception) {
            DateUtils.getServerTime().toString("yyyy-MM-dd HH:mm:ss.sss")
        }
        val profileProperties = JSONObject()
        profileProperties.put("last_open_app_time", time)
        SensorsDataAPI.sharedInstance().profileSet(profileProperties)
    }

    /**
     * Stores AppLike's deviceId as the imei profile field; failures are only printed.
     */
    fun reportImei() {
        try {
            val imeiProperties = JSONObject()
            imeiProperties.put("imei", AppLike.instance.deviceId)
            SensorsDataAPI.sharedInstance().profileSet(imeiProperties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun trackAppInstall() {
        try {
            val properties = JSONObject()
            // A null channel is reported as xxb.
            properties.put("package_channel", AppLike.instance.channel ?: ("xxb"))
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the XXBInstallation event and sets the first visit, activation and channel profile
     * fields with profileSetOnce, so later calls leave the first values in place.
     */
    fun trackFirstInstall() {
        try {
            val time = try {
                DateUtils.getServerTime().withZone(DateTimeZone.forID("Asia/Shanghai"))
                    .toString("yyyy-MM-dd HH:mm:ss.sss")
            } catch (e: Exception) {
                DateUtils.getServerTime().toString("yyyy-MM-dd HH:mm:ss.sss")
            }
            val xxbProperties = JSONObject()
            xxbProperties.put("\$is_first_time", true)
            xxbProperties.put("package_channel", AppLike.instance.channel ?: ("${AppLike.instance.channel}-release"))
            SensorsDataAPI.sharedInstance().track("XXBInstallation", xxbProperties)
            val firstProperties = JSONObject()
            firstProperties.put("\$first_visit_time", time)
            firstProperties.put("first_activate_time", time)
            firstProperties.put("first_channel", AppLike.instance.channel)
            SensorsDataAPI.sharedInstance().profileSetOnce(firstProperties)

            // On API levels below 23, the SDK install event is also recorded here, with the same
            // package_channel key that trackAppInstall uses.
            if (Build.VERSION.SDK_INT < 23) {
                val appInstallProperties = JSONObject()
                appInstallProperties.put("package_channel", AppLike.instance.channel ?: ("${AppLike.instance.channel}-release"))
                SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", appInstallProperties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This call sits outside the try, so AnalyticsHelper still receives the event when a
        // Sensors call has failed.
        AnalyticsHelper.onEvent(
            "XXBInstallation",
            Bundle().apply {
                putBoolean("\$is_first_time", true)
                putString(
                    "package_channel",
                    AppLike.instance.channel ?: ("xxb")
                )
            }
        )
    }

    /**
     * login runs first so that the register_success event is attributed to userId. is_login_app
     * then turns true for all later events, the reverse of clearVipProperties. Nothing here is
     * wrapped in a try.
     */
    fun trackRegisterSuccess(phone: String?, registerType: String, userId: String?) {
        SensorsDataAPI.sharedInstance().login(userId)
        val jsonObject = JSONObject()
        jsonObject.put("telephone", phone)
        jsonObject.put("register_type", registerType)
        jsonObject.put("package_channel", AppLike.instance.channel)
        SensorsDataAPI.sharedInstance().track("register_success", jsonObject)
        val superProperties = JSONObject()
        superProperties.put("is_login_app", true)
        SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)

        AnalyticsHelper.setUserId(userId)
        AnalyticsHelper.onEvent(
            "register_success",
            Bundle().apply {
                putString("telephone", phone)
                putString("register_type", registerType)
                putString(
                    "package_channel",
                    AppLike.instance.channel
                )
            }
        )
        AnalyticsHelper.setUserProfile("is_login_app", "true")
    }

    /**
     * Same sequence as trackRegisterSuccess, with $is_first_time always set to true and a final
     * sign-in report to AnalyticsHelper.
     */
    fun trackLoginSuccess(phone: String?, loginType: String, userId: String?) {
        SensorsDataAPI.sharedInstance().login(userId)
        val jsonObject = JSONObject()
        jsonObject.put("telephone", phone)
        jsonObject.put("login_type", loginType)
        jsonObject.put("package_channel", AppLike.instance.channel)
        jsonObject.put("\$is_first_time", true)
        SensorsDataAPI.sharedInstance().track("login_success", jsonObject)
        val superProperties = JSONObject()
        superProperties.put("is_login_app", true)
        SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)

        AnalyticsHelper.setUserId(userId)
        AnalyticsHelper.onEvent(
            "login_success",
            Bundle().apply {
                putString("telephone", phone)
                putString("login_type", loginType)
                putString(
                    "package_channel",
                    AppLike.instance.channel
                )
                putBoolean("\$is_first_time", true)
            }
        )
        AnalyticsHelper.setUserProfile("is_login_app", "true")
        AnalyticsHelper.reportSignIn(loginType, true)
    }

    /**
     * Sets is_vip and is_login_app to false in both back ends and reports a sign-out; a Sensors
     * failure is printed, and the AnalyticsHelper steps still run.
     */
    fun clearVipProperties() {
        try {
            val superProperties = JSONObject()
            superProperties.put("is_vip", false)
            superProperties.put("is_login_app", false)
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AnalyticsHelper.setUserProfile("is_vip", "false")
        AnalyticsHelper.setUserProfile("is_login_app", "false")
        AnalyticsHelper.reportSignOut(true)
    }

    /**
     * Puts the VIP flag and vip_length on later Sensors events and on the AnalyticsHelper profile,
     * the latter as strings such as true.
     */
    fun setVipProperties(vip: VipBean) {
        try {
            val superProperties = JSONObject()
            superProperties.put("is_vip", vip.isVIP)
            superProperties.put("vip_length", vip.vipLength)
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AnalyticsHelper.setUserProfile("is_vip", vip.isVIP.toString())
        AnalyticsHelper.setUserProfile("vip_length", vip.vipLength.toString())
    }

    /**
     * With changedByUser false, no event is sent, but the grade super property and both profiles
     * are still updated, so a grade set by the app itself is recorded without counting as a click.
     */
    fun trackGradeChange(changedByUser: Boolean = true) {
        val jsonObject = JSONObject()
        jsonObject.put(
            "grade",
            GradeManager.findName(
                when {
                    AppLike.instance.isVisitor -> {
                        AppLike.instance.tempGrade
                    }
                    else -> {
                        AppLike.instance.grade
                    }
                }
            )
        )
        if (changedByUser) {
            track("a_click_home_change_grade", jsonObject)
        }
        // The same object becomes a super property, so every later event carries the new grade.
        SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject)
        if (changedByUser) {
            AnalyticsHelper.onEvent(
                "a_click_home_change_grade",
                Bundle().apply {
                    putString(
                        "grade",
                        GradeManager.findName(
                            when {
                                AppLike.instance.isVisitor -> {
                                    AppLike.instance.tempGrade
                                }
                                else -> {
                                    AppLike.instance.grade
                                }
                            }
                        )
                    )
                }
            )
        }
        AnalyticsHelper.setUserProfile(
            "grade",
            GradeManager.findName(
                when {
                    AppLike.instance.isVisitor -> {
                        AppLike.instance.tempGrade
                    }
                    else -> {
                        AppLike.instance.grade
                    }
                }
            )
        )

        // Also overwrites the profile grade, while first_grade_set_time keeps whatever was set
        // first.
        reportGradeProfile()
    }

    // Sets the first grade-set time once and the current grade on the user profile
    private fun reportGradeProfile() {
        val time = try {
            DateUtils.getServerTime().withZone(DateTimeZone.forID("Asia/Shanghai"))
                .toString("yyyy-MM-dd HH:mm:ss.sss")
        } catch (e: Exception) {
            DateUtils.getServerTime().toString("yyyy-MM-dd HH:mm:ss.sss")
        }
        val profileOnceProperties = JSONObject()
        profileOnceProperties.put("first_grade_set_time", time)
        // profileSetOnce leaves an existing first_grade_set_time untouched, so only the first call
        // from initSdk or trackGradeChange takes effect.
        SensorsDataAPI.sharedInstance().profileSetOnce(profileOnceProperties)
        val profileProperties = JSONObject()
        profileProperties.put(
            "grade", GradeManager.findName(
                when {
                    AppLike.instance.isVisitor -> {
                        AppLike.instance.tempGrade
                    }
                    else -> {
                        AppLike.instance.grade
                    }
                }
            )
        )
        SensorsDataAPI.sharedInstance().profileSet(profileProperties)
    }

    /**
     * Sends the answer to both back ends with integer fields, and a missing user id is sent as the
     * string -1. A failure on the Sensors side is printed, and the AnalyticsHelper event still
     * goes out.
     */
    fun trackPracticeAnswer(sensors: NewQuestionListBean.Question.QuestionSensors) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("grade", sensors.grade)
            jsonObject.put("subject", sensors.subject)
            jsonObject.put("qid", sensors.qid)
            jsonObject.put("uid", AppLike.instance.userId ?: "-1")
            jsonObject.put("rightOrWrong", sensors.right)
            jsonObject.put("pracLocation", sensors.location)
            SensorsDataAPI.sharedInstance().track("practice_answer_question", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AnalyticsHelper.onEvent(
            "practice_answer_question",
            Bundle().apply {
                putInt("grade", sensors.grade)
                putInt("subject", sensors.subject)
                putInt("qid", sensors.qid)
                putString("uid", AppLike.instance.userId ?: "-1")
                putInt("rightOrWrong", sensors.right)
                putInt("pracLocation", sensors.location)
            }
        )
    }

    fun trackBannerClick(banner: BannerImagesBean.Banner?) {
        // A null banner sends nothing to either back end.
        if (banner == null) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("detailID", banner.contentDetailID)
            jsonObject.put("contentID", banner.contentID)
            SensorsDataAPI.sharedInstance().track("advert_click", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AnalyticsHelper.onEvent(
            "advert_click",
            Bundle().apply {
                putString("detailID", banner.contentDetailID)
                putString("contentID", banner.contentID)
            }
        )
        // Besides the generic event, the banner itself goes to AnalyticsHelper's ad click report.
        AnalyticsHelper.reportAdClick(banner)
    }

    /**
     * Same flow as trackBannerClick, with the advert_exposure event and an exposure report.
     */
    fun trackBannerExposure(banner: BannerImagesBean.Banner?) {
        if (banner == null) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("detailID", banner.contentDetailID)
            jsonObject.put("contentID", banner.contentID)
            SensorsDataAPI.sharedInstance().track("advert_exposure", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AnalyticsHelper.onEvent(
            "advert_exposure",
            Bundle().apply {
                putString("detailID", banner.contentDetailID)
                putString("contentID", banner.contentID)
            }
        )
        AnalyticsHelper.reportAdExpose(banner)
    }

    /**
     * Reverses the disableDataCollect from initSdk, which runs only before the privacy alert has
     * been shown.
     */
    fun enableCollection() {
        SensorsDataAPI.sharedInstance().enableDataCollect()
    }

    // Tracks the event with Sensors and forwards it, values as strings, to the other analytics
    fun track(eventName: String, properties: JSONObject? = null) {
        try {
            SensorsDataAPI.sharedInstance().track(eventName, properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With null properties, keys is null, so the loop is skipped and AnalyticsHelper still
        // gets the event with an empty Bundle.
        val keys = properties?.keys()
        val bundle =
            Bundle()
        while (keys?.hasNext() == true) {
            val key = keys.next().toString()
            // Each value is stored with toString, so true becomes the string true and a nested
            // JSONObject becomes its JSON text.
            bundle.putString(key, properties?.get(key).toString())
        }
        AnalyticsHelper.onEvent(eventName, bundle)
    }
}
