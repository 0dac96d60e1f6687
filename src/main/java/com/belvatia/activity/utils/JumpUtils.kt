/*
 * Sends the user to a link or a WeChat mini program, picking the kind of target from the shape of
 * the string. route checks prefixes in order: "http" links open in BrowserActivity with the
 * campaign entrance appended, "xuebao"/"xiaoxuebao" prefixes and other "://" strings are accepted
 * without further action, and a config flag sends every other path to a teacher QR dialog. Any
 * remaining path is used as a mini program user name and launched through the WeChat Open SDK.
 * routeBanner tracks a banner click and then calls route. Both return early when the activity is
 * null, finishing or destroyed.
 */
package com.belvatia.activity.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.toast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.widget.dialog.AddTeacherWechatDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import java.util.HashMap

object JumpUtils {
    /**
     * The intent is resolved with MATCH_DEFAULT_ONLY before starting it, so a device with no
     * matching handler shows a toast instead of throwing ActivityNotFoundException; a null context
     * does nothing.
     */
    fun openInBrowser(ctx: Context?, url: String) {
        val browserIntent = Intent()
        browserIntent.data = Uri.parse(url)
        browserIntent.action = Intent.ACTION_VIEW
        ctx?.let { ctx ->
            ctx.packageManager?.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)?.apply {
                ctx.startActivity(browserIntent)
            } ?: ctx.toast("没有找到浏览器")
        }
    }

    fun routeBanner(
        activity: BaseActivity?,
        banner: BannerImagesBean.Banner,
        entrance: Int? = null,
        bannerId: Int? = null
    ) {
        if(!isActivityAlive(activity)) return
        val link = banner.hyperlink
        // Banners with a null or empty hyperlink are ignored, so no click is tracked for them.
        if(link.isNullOrEmpty()) return
        SensorsTracker.trackBannerClick(banner)
        UploadEventUtils.uploadNewBannerClickEvent(banner.contentID, activity)
        route(activity, link, entrance, bannerId, banner.params)
    }

    /**
     * Returns true when navigation was handed off, or the result of sendReq for WeChat. It returns
     * false when the activity is gone, WeChat is not installed, or the QR path runs; that path's
     * outcome arrives later through actionResult.
     */
    fun route(
        activity: BaseActivity?,
        path: String,
        entrance: Int? = null,
        bannerId: Int? = null,
        extraParams: String? = null,
        closePreviousActivities: Boolean = false,
        actionResult: ((Int) -> Unit)? = null
    ): Boolean {
        if (!isActivityAlive(activity)) return false
        // Entrance is tracked before any branch, so it is recorded even when the route later
        // fails.
        entrance?.let {
            SensorsTracker.track("click_xxb_camp", JSONObject().apply {
                put("camp_entrance", it)
            })
        }
        // The prefix check also matches "https" links.
        if (path.startsWith("http")) {
            val params = HashMap<String, String>()
            if (entrance != null) {
                params["camp_entrance"] = entrance.toString()
            }
            // If appendParams returns null, the original path is opened without the entrance
            // parameter.
            val url = StringUtils.appendParams(path, params)
            var finalUrl = path
            if (url != null) {
                finalUrl = url
            }
            BrowserActivity.start(activity, finalUrl, 25, closePreviousActivities)
            return true
        } else if (path.startsWith("xuebao") || path.startsWith("xiaoxuebao")) {
            return true
        } else if (path.contains("://")) {
            return true
        } else if (ConfigStore.addTeacherQrcodeControl) {
            // The activity is non-null here because isActivityAlive returned true above.
            activity!!.showLoading()
            CommonRepository.instance.loadPromoteCodeImage(activity, { promoteCode ->
                XXBImageLoader.instance.downloadImageFile(activity, promoteCode) { success, file ->
                    activity.hideLoading()
                    if (success) {
                        AddTeacherWechatDialog(activity).apply {
                            resultCallback = actionResult
                            imageFile = file
                            show()
                        }
                    } else {
                        activity.toast("获取老师二维码失败!")
                    }
                }
            }, {
                activity.hideLoading()
                activity.toast("获取老师二维码失败!")
            })
            return false
        }

        val api = WXAPIFactory.createWXAPI(
            activity,
            "${KeyProvider.keyL}${AppLike.instance.weixinIdSuffix}"
        )
        if (!api.isWXAppInstalled) {
            activity?.toast("请先安装微信！")
            return false
        }
        // The banner is dismissed only after WeChat is confirmed installed and before the request
        // is sent.
        bannerId?.let {
            CommonRepository.instance.dismissBanner(it)
        }
        activity?.toast("正在跳转微信，请稍候")
        val wxapiReq = WXLaunchMiniProgram.Req()
        // For a mini program launch, the incoming path is the mini program's user name, not a page
        // path.
        wxapiReq.userName = path
        // uid is sent only when an account is logged in.
        val userIdStr =
            if (!AppLike.instance.isVisitor) "uid=${AppLike.instance.userId}&" else ""
        if (entrance != null) {
            // With entrance 2 and extraParams "a=1", this gives
            // "pages/index/index?unique_device_id=…&channel=…&entrance=2&a=1", with "uid=…&" first
            // when an account is logged in.
            wxapiReq.path =
                "pages/index/index?${userIdStr}unique_device_id=${AppLike.instance.signature}&channel=${AppLike.instance.channel}&entrance=${entrance}${
                    if (extraParams?.isNotEmpty() == true) {
                        "&${extraParams}"
                    } else {
                        ""
                    }
                }"
        } else {
            wxapiReq.path =
                "pages/index/index?${userIdStr}unique_device_id=${AppLike.instance.signature}&channel=${AppLike.instance.channel}${
                    if (extraParams?.isNotEmpty() == true) {
                        "&${extraParams}"
                    } else {
                        ""
                    }
                }"
        }
        // This value discards the query string built above and sends an empty page path.
        if (path == "gh_placeholder") {
            wxapiReq.path = ""
        }
        wxapiReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        // actionResult receives 1 once sendReq returns, whether that call returned true or false.
        return api.sendReq(wxapiReq).also {
            actionResult?.invoke(1)
        }
    }

    /**
     * A null activity counts as not alive.
     */
    private fun isActivityAlive(activity : Activity?) : Boolean {
        activity?.let {
            return !it.isFinishing && !it.isDestroyed
        }
        return false
    }
}
