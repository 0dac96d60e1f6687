/*
 * Starts Umeng shares of an image file, a web page or a bottom share dialog, first logging a Umeng
 * analytics event when an event id is given. Web-page shares to WeChat or WeChat Moments first
 * check through the WeChat SDK that the app is installed, and stop if it is not.
 */
package com.belvatia.activity.utils

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import com.belvatia.activity.AppLike
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.dialog.XXBBottomShareDialog
import com.belvatia.xxb.composition.R
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File

/**
 * Description: shareHelper
 */
object ShareHelper {

  /**
   * share an image file
   */
  fun shareFile(activity: Activity, title: String, file: File, listener: UMShareListener?, eventId: String?=null, platform:SHARE_MEDIA) {
      // The event prefix depends on the platform: eventId "42" gives "SH_E_42" for WEIXIN and
      // "SP_E_42" for WEIXIN_CIRCLE, while other platforms or an empty id log nothing.
      val eventTag : String?
       when(platform){
          SHARE_MEDIA.WEIXIN -> {
            eventTag = if(!TextUtils.isEmpty(eventId)) "SH_E_$eventId" else ""
          }
          SHARE_MEDIA.WEIXIN_CIRCLE -> {
            eventTag = if(!TextUtils.isEmpty(eventId)) "SP_E_$eventId" else ""
          }
          else -> {
            eventTag = ""
          }
        }
      if(!TextUtils.isEmpty(eventTag))
      MobclickAgent.onEvent(activity, eventTag)

      // The same file serves as both the shared image and its thumbnail.
      val shareImage =  UMImage(activity, file)
          shareImage.setThumb(UMImage(activity, file))
      ShareAction(activity).setPlatform(platform).withMedia(shareImage).setCallback(listener).share()
  }



  fun shareWithDialog(activity: BaseActivity,title: String, description: String, link: String, listener: UMShareListener?, eventId: String?=null) {
    if (activity.isFinishing) return
    try {
      val builder = XXBBottomShareDialog.Builder().apply {
        setTitle(title)
        setDescription(description)
        setWebUrl(link)
        setEventId(eventId)
        setShareListener(listener)
      }
      // Any exception while building or showing the dialog is caught, so the call returns without
      // sharing or reporting.
      builder.build().showIn(activity)
    } catch (e: Exception) {
    }
  }

  fun shareWebPage(activity: BaseActivity,title: String, description: String, link: String, iconRes: String = "",platform:SHARE_MEDIA= SHARE_MEDIA.WEIXIN, listener: UMShareListener?, eventId: String?=null) {
    if (activity.isFinishing) return

    if ((platform ==  SHARE_MEDIA.WEIXIN || platform ==  SHARE_MEDIA.WEIXIN_CIRCLE) && !checkWeChatInstalled(activity)) {
      return
    }
    // Unlike shareFile, the "SP_E_" prefix is used for every platform, and the event is logged
    // before the empty-link check below.
    val eventTag : String? = if(!TextUtils.isEmpty(eventId)) "SP_E_$eventId" else null

    if(!TextUtils.isEmpty(eventTag))
    MobclickAgent.onEvent(activity, eventTag)

    if (TextUtils.isEmpty(link)) return
    val web = UMWeb(link)
    web.title = title
    web.description = description

    val icon =  R.mipmap.ic_share_logo
    // An empty iconRes falls back to the bundled share logo; otherwise the string is handed to
    // UMImage as is.
    val _umImage = if (iconRes.isEmpty()) {
      UMImage(activity, icon)
    } else {
      UMImage(activity, iconRes)
    }
    _umImage.compressFormat = Bitmap.CompressFormat.PNG
    web.setThumb(_umImage)
    ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share()
  }

  private fun checkWeChatInstalled(activity: BaseActivity): Boolean {
    // The app id joins KeyProvider.keyL with the AppLike suffix; !! throws if the factory returns
    // null.
    val api = WXAPIFactory.createWXAPI(activity, KeyProvider.keyL + AppLike.instance.weixinIdSuffix, false)!!
    // When WeChat is missing, the user is told and any loading indicator is dismissed, since the
    // caller returns without sharing.
    return if (!api.isWXAppInstalled) {
      activity.toast("请先安装微信！")
      activity.hideLoading()
      false
    } else {
      true
    }
  }
}
