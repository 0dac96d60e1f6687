/*
 * Shows a bottom sheet that shares content to WeChat chat or WeChat Moments through the UMeng
 * share SDK. Callers fill it through Builder or its public properties, then display it with the
 * base class's show helpers. Tapping either platform row runs doShare, which logs an optional
 * UMeng event and picks one content source in a fixed priority order. It then starts the share
 * with a listener that forwards to the caller's UMShareListener, calls shareCallback and
 * dismisses. The cancel row only dismisses.
 */
package com.belvatia.activity.widget.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.activity.AppLike
import com.belvatia.activity.R.id
import com.belvatia.activity.toast
import com.belvatia.xxb.composition.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class XXBBottomShareDialog : XXBBaseBottomDialog() {

    var title: String? = null
    var description: String? = null
    var webUrl: String? = null
    var imagePath: String? = null
    /**
     * -1 means unset; doShare replaces it with the default share logo the first time a web link is
     * shared.
     */
    var thumbResId: Int = -1
    /**
     * -1 means unset; this resource is used only when no URL, path, bitmap or existing file is
     * given.
     */
    var fallbackResId: Int = -1
    var bitmap: Bitmap? = null
    var compressStyle: UMImage.CompressStyle? = null
    var imageFile: File? = null
    var eventId: String? = null
    var shareListener: UMShareListener? = null
    /**
     * Called right after the share starts, before the share SDK reports any result.
     */
    var shareCallback: ShareCallback? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<LinearLayout>(R.id.ll_wechat).setOnClickListener {
            doShare(SHARE_MEDIA.WEIXIN)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        view.findViewById<LinearLayout>(R.id.ll_wxcircle).setOnClickListener {
            doShare(SHARE_MEDIA.WEIXIN_CIRCLE)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun doShare(platform: SHARE_MEDIA) {

        // Maps the platform to an event id: with eventId "home", WEIXIN gives "SH_E_home" and
        // WEIXIN_CIRCLE gives "SP_E_home", while an empty or null eventId or any other platform
        // gives null.
        val trackEventId = if (platform == SHARE_MEDIA.WEIXIN) {
            if (!TextUtils.isEmpty(eventId)) "SH_E_$eventId" else null
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!TextUtils.isEmpty(eventId)) "SP_E_$eventId" else null
        } else null
        // TextUtils.isEmpty is true for null, so no event is logged when no id was derived.
        if (!TextUtils.isEmpty(trackEventId)) {
            MobclickAgent.onEvent(context, trackEventId)
        }

        // Wraps the caller's listener so each callback is forwarded even when shareListener is
        // null, and errors also show a toast.
        val uShareListener = object : UMShareListener {
            override fun onStart(shareMedia: SHARE_MEDIA) {
                shareListener?.onStart(shareMedia)
            }

            override fun onResult(shareMedia: SHARE_MEDIA) {
                shareListener?.onResult(shareMedia)
            }

            override fun onError(shareMedia: SHARE_MEDIA, throwable: Throwable) {
                // Show the error message as a toast on the UI thread
                Observable.just(throwable.message ?: throwable.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ s -> AppLike.instance.toast(s!!) }, {})

                // The toast's error handler is empty, so a failing toast is ignored, and the
                // caller still gets onError.
                shareListener?.onError(shareMedia, throwable)
            }

            override fun onCancel(shareMedia: SHARE_MEDIA) {
                shareListener?.onCancel(shareMedia)
            }
        }

        when {
            // Branches are tried from top to bottom and only the first match shares: URL, then
            // path, then bitmap, then an existing file, then the fallback resource. If none
            // matches, nothing is shared, but the callback and dismissal below still run.
            !TextUtils.isEmpty(webUrl) -> {
                val web = UMWeb(webUrl)
                web.title = title
                web.description = description
                if (thumbResId == -1) {
                    // Stored back into the field, so later shares from this instance reuse the
                    // default logo.
                    thumbResId = R.mipmap.ic_share_logo
                }
                val res = UMImage(activity, thumbResId)
                res.compressFormat = Bitmap.CompressFormat.PNG
                web.setThumb(res)
                ShareAction(activity)
                        .setPlatform(platform)
                        .withMedia(web)
                        .setCallback(uShareListener)
                        .share()
            }
            !TextUtils.isEmpty(imagePath) -> {
                val image = UMImage(activity, File(imagePath))
                // The same file serves as both the shared image and its thumbnail, and the bitmap,
                // file and fallback branches follow the same pattern.
                image.setThumb(UMImage(activity, File(imagePath)))
                ShareAction(activity)
                        .setPlatform(platform)
                        .withMedia(image)
                        .setCallback(uShareListener)
                        .share()
            }
            bitmap != null -> {
                val image = UMImage(activity, bitmap)
                image.setThumb(UMImage(activity, bitmap))
                // A null compressStyle leaves the UMImage default in place.
                if (compressStyle != null) {
                    image.compressStyle = compressStyle
                }
                ShareAction(activity)
                        .setPlatform(platform)
                        .withMedia(image)
                        .setCallback(uShareListener)
                        .share()
            }
            // A null file or a file missing from disk skips this branch.
            imageFile?.exists() == true -> {
                val image = UMImage(activity, imageFile)
                image.setThumb(UMImage(activity, imageFile))
                ShareAction(activity)
                        .setPlatform(platform)
                        .withMedia(image)
                        .setCallback(uShareListener)
                        .share()
            }
            fallbackResId != -1 -> {
                val image = UMImage(activity, fallbackResId)
                image.setThumb(UMImage(activity, fallbackResId))
                ShareAction(activity)
                        .setPlatform(platform)
                        .withMedia(image)
                        .setCallback(uShareListener)
                        .share()
            }
        }

        // Runs whether or not a branch matched, and before the share result is known.
        shareCallback?.onShareComplete()

        // Dismisses while the share may still be in progress; tolerating state loss lets this run
        // even after the activity has saved its state.
        dismissAllowingStateLoss()
    }

    override fun getLayoutId() = R.layout.dialog_bottom_share

    interface ShareCallback {

        fun onShareComplete()
    }

    /**
     * Collects share settings and copies them into a new dialog. Only description, URL, event id,
     * title and listener have setters here, so every other field is copied as its initial -1 or
     * null.
     */
    class Builder {
        private var description: String? = null
        private var webUrl: String? = null
        private var title: String? = null
        private var imagePath: String? = null
        private var thumbResId: Int = -1
        private var fallbackResId: Int = -1
        private var bitmap: Bitmap? = null
        private var compressStyle: UMImage.CompressStyle? = null
        private var imageFile: File? = null
        private var eventId: String? = null
        private var shareListener: UMShareListener? = null
        private var shareCallback:ShareCallback? = null

        fun setDescription(description: String?) = apply {
            this.description = description
        }

        fun setWebUrl(webUrl: String?) = apply {
            this.webUrl = webUrl
        }

        fun setEventId(eventId: String?) = apply {
            this.eventId = eventId
        }

        fun setTitle(title: String?) = apply {
            this.title = title
        }

        fun setShareListener(shareListener: UMShareListener?) = apply {
            this.shareListener = shareListener
        }

        /**
         * Each call creates a new dialog instance holding the builder's current values.
         */
        fun build() = XXBBottomShareDialog().apply {
            title = this@Builder.title
            description = this@Builder.description
            webUrl = this@Builder.webUrl
            imagePath = this@Builder.imagePath
            thumbResId = this@Builder.thumbResId
            fallbackResId = this@Builder.fallbackResId
            bitmap = this@Builder.bitmap
            compressStyle = this@Builder.compressStyle
            imageFile = this@Builder.imageFile
            eventId = this@Builder.eventId
            shareCallback = this@Builder.shareCallback
            shareListener = this@Builder.shareListener
        }
    }
}
