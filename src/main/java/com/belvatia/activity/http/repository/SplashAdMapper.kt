/*
 * Turns the stored splash ad into a SplashAdInfo for checkSplashAd. An ad is dropped once it
 * passes its end time, and is marked available only if the downloaded image exists. The Boolean
 * input only starts the chain and is not read.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.StoragePaths
import com.belvatia.activity.data.db.AdUtils
import com.belvatia.activity.data.source.LocalDataSource
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SplashAdMapper : Function<Boolean, Observable<LaunchRepository.SplashAdInfo>> {
    override fun apply(t: Boolean): Observable<LaunchRepository.SplashAdInfo> {
        val splashAd = AdUtils.instance.getAd()
        // Defaults describe no ad: unavailable with empty fields, and they are returned unchanged
        // when nothing is stored.
        val spAdInfo = LaunchRepository.SplashAdInfo(false, "", "", "", "", "")
        splashAd?.let {
            // endTime must match this pattern; it is parsed in the device's default time zone.
            val expireTime =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(it.endTime)
            val date = Date(System.currentTimeMillis()).time
            // At or after endTime the ad counts as expired, so the local cache is cleared and the
            // unavailable default is returned.
            if (date >= expireTime.time) {
                LocalDataSource.instance.clearCache()
                spAdInfo.status = false
                return Observable.just(spAdInfo)
            } else {
                spAdInfo.path = StoragePaths.splashPath
                spAdInfo.available = File(StoragePaths.splashPath).exists()
                spAdInfo.url = it.jumpUrl ?: ""
                spAdInfo.status = true
                spAdInfo.contentID = it.contentID
                spAdInfo.contentDetailId = it.contentDetailId
                spAdInfo.params = it.params
            }
        }
        return Observable.just(spAdInfo)
    }
}
