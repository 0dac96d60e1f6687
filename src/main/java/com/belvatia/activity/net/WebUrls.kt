/*
 * Assembles the absolute web-page URLs the app opens by prefixing ConfigStore.customHost to a
 * fixed path. Properties use getters and the builders are functions, so every read rebuilds the
 * string from the current host and app label rather than caching it.
 */
package com.belvatia.activity.net

import android.app.Activity
import com.belvatia.activity.AppLike
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils

object WebUrls {

    /**
     * These relative paths are mutable and read on each build call, so reassigning one changes
     * every later composition URL.
     */
    var compositionPageUrl = "/appweb/compositionPage.html"

    var compositionListUrl = "/appweb/compositionList.html"

    // 品牌能量包升级中 预热页
    var brandUpgradePreheatUrl = "/appweb/brandUpgradePreheat.html"

    // 青少年隐私协议
    val childrensPrivacyAgreementUrl
       get() = "${ConfigStore.customHost}/appweb/childrensPrivacyAgreement.html?packagename=${AppLike.instance.appLabel}"

    // 护眼法规
    val protectEyesRuleUrl
       get() = "${ConfigStore.customHost}/appweb/protectEyesRule.html"

    // 服务协议
    val licenseUrl
        get() = "${ConfigStore.customHost}/appweb/license.html?packagename=${AppLike.instance.appLabel}"

    // 课程抵用券
    val classVouchersUrl
        get() = "${ConfigStore.customHost}/mpweb/classVouchers.html"

    // 我的优惠券
    val myCouponUrl
        get() = "${ConfigStore.customHost}/appweb/myCoupon.html"

    // 隐私保密协议
    val confidentialityUrl
        get() = "${ConfigStore.customHost}/appweb/confidentiality.html?packagename=${AppLike.instance.appLabel}"

    // VIP 奖学金规则
    val scholarshipRulesUrl: String
        get() = "${ConfigStore.customHost}/appweb/scholarshipRules.html"

    // 奖学金列表
    val coinCenterUrl: String
        get() = "${ConfigStore.customHost}/share/dev/4.1/coinCenter.html?tag=1"

    // 提现
    val myScholarshipListUrl
        get() = "${ConfigStore.customHost}/appweb/myScholarshipList.html"

    // 视频分享
    val videoShareUrl
        get() = "${ConfigStore.customHost}/mpweb/videoShare.html"

    /**
     * With entrance 3 the URL ends in vipCenter.html?jump_vip_entrance=3; with null, no query
     * string is added.
     */
    fun buildVipCenterUrl(entrance: Int?) =
        "${ConfigStore.customHost}/appweb/vipCenter.html${if (entrance != null) "?jump_vip_entrance=$entrance" else ""}"

    fun vipCenterUrl(entrance: Int? = null) = buildVipCenterUrl(entrance)

    // 介绍家长
    val introBindParentUrl
        get() = "${ConfigStore.customHost}/share/dev/4.2/introBindParent.html"

    /**
     * activity must be non-null because of the !! on it; statusbar carries the status-bar height
     * converted from pixels to dp, while title_height is always 44.
     */
    fun buildCompositionPageUrl(compositionId: String, selectType: Int, activity: Activity?) =
        "${ConfigStore.customHost}${compositionPageUrl}?composition_id=$compositionId&select_type=$selectType&navigation=1&statusbar=${
            DimensionUtils.pxToDp(
                ScreenUtils.getStatusBarHeight(activity!!) * 1.0f
            )
        }&title_height=44"

    /**
     * Uses the same query layout as buildCompositionPageUrl, keyed by content and subsection
     * instead of composition id.
     */
    fun buildCompositionListUrl(contentId: Int, subsectionType: Int, activity: Activity?) =
        "${ConfigStore.customHost}${compositionListUrl}?content_id=$contentId&subsection_type=$subsectionType&navigation=1&statusbar=${
            DimensionUtils.pxToDp(
                ScreenUtils.getStatusBarHeight(activity!!) * 1.0f
            )
        }&title_height=44"
}
