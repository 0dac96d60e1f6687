/*
 * Reports app and user launches to the backend and to the analytics SDK, and keeps the splash ad
 * in sync. requestSplashAd gathers an optional device identifier before postSplashLaunch sends the
 * launch record, and a successful record triggers a VIP refresh. refreshSplashAdFromRemote stores
 * the newest banner as the splash ad and downloads its image. checkSplashAd later reads that ad
 * through SplashAdMapper and SplashAdConsumer. The analytics event and the user launch log need a
 * signed-in account, while the splash launch record does not.
 */
package com.belvatia.activity.http.repository

import android.os.Build
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.IdentifierHelper
import com.belvatia.activity.StoragePaths
import com.belvatia.activity.analytics.AnalyticsHelper
import com.belvatia.activity.api.LaunchLogApi
import com.belvatia.activity.applyIOSchedulers
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.db.AdUtils
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.source.LocalDataSource
import com.belvatia.activity.downloader.XXBDownloader
import com.belvatia.activity.filterResponse
import com.belvatia.activity.utils.BatteryUtils
import com.belvatia.activity.utils.EditionHelper
import com.belvatia.activity.utils.NetworkUtils
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class LaunchRepository : BaseRepository<LaunchLogApi>() {

    companion object {
        /**
         * Shared singleton, created on first access; lazy initialization is synchronized by
         * default.
         */
        val instance by lazy { LaunchRepository() }
    }

    //发送统计事件
    fun postUmengStatistics() {
        // Runs only with a signed-in account; missing account fields are sent as empty strings and
        // the VIP flag as "1" or "0".
        AccountUtils.get().withAccount {
            if (it == null) return@withAccount
            val map = HashMap<String, String>()
            map["H_S_Grade"] = it.gradeStr ?: ""
            map["H_S_Yuwen"] = it.chineseVersion ?: ""
            map["H_S_Shuxue"] = it.mathVersion ?: ""
            map["H_S_IsRegistered"] = "注册用户"
            map["H_S_Location"] = it.city ?: ""
            map["H_S_Yingyu"] = it.englishVersion ?: ""
            map["VIPH_S_IsVIP"] = if (it.isVip) "1" else "0"
            MobclickAgent.onEvent(AppLike.instance, "H_S_DailyUser", map)
        }
    }

    fun postUserLaunch() {
        AccountUtils.get().withAccount {
            if (it == null) return@withAccount
            val isVip = if (it.isVip) 1 else 0
            // Sends the account's grade and the edition codes mapped by EditionHelper; city and
            // channel fall back to fixed placeholders when null, and both the response and any
            // error go to handlers that do nothing.
            api.postLaunchLog(
                1,
                isVip,
                it.gradeInt,
                EditionHelper.getChineseEditionCode(it.chineseVersion),
                EditionHelper.getMathEditionCode(it.mathVersion),
                EditionHelper.getEnglishEditionCode(it.englishVersion),
                it.city ?: "未知",
                AppLike.instance.channel ?: "UnKnown"
            ).applyIOSchedulers().filterResponse(true)
                .subscribe(PostUserLaunchConsumer, PostUserLaunchErrorConsumer)
        }
    }

    fun refreshSplashAdFromRemote() {
        // Runs on GlobalScope, so the work is not tied to any screen's lifetime; a failed response
        // or a null value leaves the stored ad and cache untouched.
        GlobalScope.launch {
            val response = CommonRepository.instance.getNewBannerImages(1, 1)
            if (response.isSuccess()) {
                response.value?.let {
                    val adInfo = it.transform2OldAd()
                    if (adInfo != null) {
                        // The old ad is read before replaceAd so its image URL can still be
                        // compared with the new one.
                        val oldAd = AdUtils.instance.getAd()
                        AdUtils.instance.replaceAd(adInfo)
                        // Download only when the same image is not already on disk
                        val oldImgUrl = oldAd?.imgUrl
                        // Example: the same URL with the splash file present skips the download,
                        // while a new URL, no previous ad or a deleted file starts one.
                        if (oldImgUrl == null || oldImgUrl != adInfo.imgUrl || !File(StoragePaths.splashPath).exists()) {
                            val destDir = File(StoragePaths.externalRoot)
                            val imgUrl = adInfo.imgUrl
                            val splashName = "splash.jpg"
                            // The image is saved as splash.jpg under the external root;
                            // SplashDownloadListener clears the local cache if the download fails
                            // or is cancelled.
                            XXBDownloader.get().download(
                                imgUrl,
                                destDir,
                                splashName,
                                SplashDownloadListener()
                            )
                        }
                    } else {
                        // A banner that cannot be converted to an ad clears the local cache, so no
                        // stale splash is kept.
                        LocalDataSource.instance.clearCache()
                    }
                }
            }
        }
    }

    /**
     * Gathers device, network and battery details and posts the app launch record; the device id
     * is sent only when isInitBDDevice is true and as an empty string otherwise. Errors are
     * ignored, and success refreshes the VIP state through UserRefreshConsumer.
     */
    private fun postSplashLaunch(isInitBDDevice: Boolean, oaid: String?) {
        val deviceId2 = if (isInitBDDevice) AppLike.instance.deviceId else null
        val finalDeviceId2 = deviceId2 ?: ""
        val finalChannel = AppLike.instance.channel ?: "UnKnown"
        val finalDeviceModel = AppLike.instance.deviceModel ?: "UnKnown"
        val finalOsInfo = "Android ${Build.VERSION.SDK_INT}"
        // The network label is "Wifi" on wifi and otherwise whatever type NetworkUtils reports.
        val finalNetWork = if (NetworkUtils.isWifi(AppLike.instance)) {
            "Wifi"
        } else {
            NetworkUtils.getNetworkType(AppLike.instance)
        }
        val finalBatteryLevel = BatteryUtils.getBatteryLevel()
        val finalBattery = if (BatteryUtils.isCharging()) 1 else 0
        val aaid = AnalyticsHelper.getAaid()
        api.postAppLaunchRecord(
            finalChannel,
            finalDeviceId2,
            finalDeviceModel,
            finalOsInfo,
            finalNetWork,
            finalBatteryLevel,
            finalBattery,
            oaid,
            aaid
        ).applyIOSchedulers().filterResponse(true).subscribe(UserRefreshConsumer, EmptyErrorConsumer)
    }

    fun requestSplashAd(isInitBDDevice: Boolean) {
        // The identifier lookup is tried only above Android P and on devices whose manufacturer
        // does not contain "samsung", compared case-insensitively; all other devices send the
        // record without an oaid.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !Build.MANUFACTURER.contains(
                "samsung",
                true
            )
        ) {
            try {
                IdentifierHelper().run {
                    setCallback(object : IdentifierHelper.IdCallback {
                        override fun onResult(
                            idSuccess: Boolean,
                            oaid: String?,
                            vaid: String?,
                            aaid: String?
                        ) {
                            // Only oaid is forwarded from the callback; when the lookup fails the
                            // record is still sent, just without it.
                            if (idSuccess) {
                                postSplashLaunch(isInitBDDevice, oaid)
                            } else {
                                postSplashLaunch(isInitBDDevice, null)
                            }
                        }
                    })
                    requestIds(AppLike.instance)
                }
            } catch (e: Exception) {
                // If the helper throws, the launch record is still sent, without an oaid.
                e.printStackTrace()
                postSplashLaunch(isInitBDDevice, null)
            }
        } else {
            postSplashLaunch(isInitBDDevice, null)
        }
    }

    fun checkSplashAd(
        lifecycleOwner: LifecycleOwner,
        success: (path: String, url: String, contentID: String?, contentDetailId: String?, params: String?) -> Unit, error: () -> Unit
    ) {
        // Results are observed through observeOnUI with lifecycleOwner. success fires only when
        // the stored ad is unexpired and its image file exists. error fires for no ad, an expired
        // ad, a missing file or any exception in the chain.
        Observable.just(true).flatMap(SplashAdMapper).observeOnUI(lifecycleOwner)
            .subscribe(SplashAdConsumer(success, error), ErrorConsumer(error))
    }

    @Keep
    data class SplashAdInfo(
        var available: Boolean,
        var path: String,
        var url: String,
        var contentID: String,
        var contentDetailId: String,
        var params: String?
    ) : BaseBean()
}
