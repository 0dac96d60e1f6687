/*
 * Holds one HMS HiAnalytics instance in a singleton that every other method reads. init must run
 * first: until it does, or if getInstance throws, the instance stays null and the other methods do
 * nothing or return null. init turns on logging and analytics, then writes user profile attributes
 * taken from AppLike state. The report methods put string parameters in a Bundle and send it
 * through onEvent, which catches exceptions from the SDK.
 */
package com.belvatia.activity.analytics

import android.app.Application
import android.os.Bundle

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.utils.GradeManager
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.analytics.HiAnalyticsTools

object AnalyticsHelper {

    private var analyticsInstance: HiAnalyticsInstance? = null

    fun init(application: Application) {
        try {
            HiAnalyticsTools.enableLog()
            analyticsInstance = HiAnalytics.getInstance(application)
            analyticsInstance?.setAnalyticsEnabled(true)
            analyticsInstance?.also {
                it.setUserProfile("platform_type", "Android")
                // The channel may be written as null here, while package_channel below falls back
                // to a default.
                it.setUserProfile("install_channel", AppLike.instance.channel)
                it.setUserProfile("product_name", "${AppLike.instance.appLabel}app")
                it.setUserProfile("is_vip", AppLike.instance.isVip.toString())
                it.setUserProfile("package_channel", AppLike.instance.channel ?: "xxb")
                // Logged in means not a visitor, so "true" is sent for non-visitors.
                it.setUserProfile("is_login_app", AppLike.instance.isVisitor.not().toString())
                // Visitors report their temporary grade and everyone else their saved grade, each
                // turned into a name.
                it.setUserProfile("grade", GradeManager.findName(if (AppLike.instance.isVisitor) AppLike.instance.tempGrade else AppLike.instance.grade))
            }
        } catch (e: Exception) {
            // If a profile write throws, the instance stays set but the fields after the failing
            // write are not sent.
            e.printStackTrace()
        }
    }

    fun getAaid() = analyticsInstance?.aaid?.b()

    fun setUserId(userId: String?) {
        analyticsInstance?.setUserId(userId)
    }

    fun onEvent(eventName: String, bundle: Bundle?) {
        try {
            analyticsInstance?.onEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setUserProfile(name: String, value: String?) {
        analyticsInstance?.setUserProfile(name, value)
    }

    fun reportSignIn(loginType: String, isSuccess: Boolean) {
        val bundle = Bundle()
        bundle.putString("Channel", loginType)
        // Fixed text labels are chosen by the boolean flags.
        bundle.putString("EvtResult", if (isSuccess) "成功" else "失败")
        bundle.putString("VipStatus", if (AppLike.instance.isVip) "会员"  else "非会员")
        onEvent("SignIn", bundle)
    }

    fun reportSignOut(isSuccess: Boolean) {
        val bundle = Bundle()
        bundle.putString("EvtResult", if (isSuccess) "成功" else "失败")
        onEvent("SignOut", bundle)
    }

    fun reportAdExpose(ad: BannerImagesBean.Banner?) {
        // A null banner sends no event.
        val b = ad ?: return
        val bundle = Bundle()
        bundle.putString("PositionName", b.positionName)
        // Numeric ids are turned into strings because each parameter is stored as a string.
        bundle.putString("PositionId", b.positionId.toString())
        bundle.putString("ImageId", b.imageId.toString())
        onEvent("AdExpose", bundle)
    }

    fun reportAdClick(ad: BannerImagesBean.Banner?) {
        val b = ad ?: return
        val bundle = Bundle()
        bundle.putString("PositionName", b.positionName)
        bundle.putString("PositionId", b.positionId.toString())
        bundle.putString("ImageId", b.imageId.toString())
        // Sends the same parameters as reportAdExpose under a different event name.
        onEvent("AdClick", bundle)
    }
}
