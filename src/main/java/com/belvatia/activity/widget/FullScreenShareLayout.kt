/*
 * A full-screen overlay shows a share poster and sends that poster's file through ShareHelper to
 * the WEIXIN_CIRCLE or WEIXIN target. setShareImage must be called first: it stores the path in
 * shareUrl and loads the image, and the share buttons later read the same path as a File. Tapping
 * a share button hides the overlay, shows the activity's loading indicator and asks for storage
 * permission. If permission is granted, doShareFile runs. The loading indicator is then hidden by
 * the denial callback or by HideLoadingShareListener. Tapping the background hides the overlay
 * without sharing.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.image.glide.GlideApp
import com.belvatia.activity.image.glide.GlideRequestBuilder
import com.belvatia.activity.image.transform.GlideRoundTransform
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.utils.ShareHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.File

class FullScreenShareLayout : ConstraintLayout {

    /**
     * The same string is a Glide load source in setShareImage and a file path in doShareFile, so
     * it must name a local file for sharing to work.
     */
    private var shareUrl = ""

    constructor(context: Context) :  super(context) {
        // Inflating with this as the root attaches the children directly, so the findViewById
        // calls here and in setupListeners can find them.
        LayoutInflater.from(context).inflate(com.belvatia.xxb.composition.R.layout.layout_full_screen_share, this).apply {
            findViewById<RoundedImageView>(R.id.full_screen_share_iv)?.apply {
                layoutParams?.apply {
                    // The image height is a fixed fraction of screen height, e.g. 1920 px gives
                    // (1920 * 0.635468).toInt() = 1220 px.
                    height = (ScreenUtils.getScreenHeight() * 0.635468f).toInt()
                }
            }
        }
        // Must run after inflation because every listener is found by id; a view that is not found
        // is skipped by the null-safe calls.
        setupListeners()
        shareUrl = ""
    }

    fun setShareImage(url: String) {
        shareUrl = url
        // Loads asynchronously and shows the placeholder drawable on error, with corners rounded
        // at radius 10 by GlideRoundTransform.
        GlideApp.with(context).load(url)
            .applyErrorResource(com.belvatia.xxb.composition.R.drawable.bg_common_holder)
            .applyFallbackResource(com.belvatia.xxb.composition.R.drawable.bg_common_holder)
            .applyScaleType(ImageLoadScaleType.TYPE_FIT_XY)
            .applyTransformation(GlideRoundTransform(10F))
            .into(findViewById<RoundedImageView>(R.id.full_screen_share_iv))
    }

    private fun setupListeners() {
        // The image gets a listener that does nothing.
        findViewById<RoundedImageView>(R.id.full_screen_share_iv)?.setOnClickListener(TrackClickListener)
        // The outer container acts as the dismiss area.
        findViewById<ConstraintLayout>(R.id.full_screen_share_p_cl)?.setOnClickListener {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.full_screen_tv_circle)?.setSafeOnClickListener(View.OnClickListener {
            startShareWithPermission(SHARE_MEDIA.WEIXIN_CIRCLE)
            visibility = View.GONE
        })
        findViewById<TextView>(R.id.full_screen_tv_friend)?.setSafeOnClickListener(View.OnClickListener {
            visibility = View.GONE
            startShareWithPermission(SHARE_MEDIA.WEIXIN)
        })
    }

    /**
     * Does nothing unless the view's context is a BaseActivity.
     */
    private fun doShareFile(media: SHARE_MEDIA) {
        (context as? BaseActivity)?.apply {
            ShareHelper.shareFile(this, "书童", File(shareUrl), HideLoadingShareListener(this), "", media)
        }
    }

    private fun startShareWithPermission(media: SHARE_MEDIA) {
        (context as? BaseActivity)?.apply {
            // The loading shown here stays up through the permission prompt; it is hidden on
            // denial or by the share listener.
            showLoading()
            requestPermissionsInActivity(
                arrayListOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                "为了您更好的学习，书童\"练字海报\"功能需要申请设备的\"存储\"权限，以生成并保存您的练字海报用于分享操作。",
                grantedCallback = { doShareFile(media) },
                deniedCallback = {
                    hideLoading()
                    toast("未获得写入权限")
                }
            )
        }
    }

    /**
     * TYPE_FIT_XY, as used by setShareImage, falls to the else branch, so no extra Glide scaling
     * call is added; returns the builder for chaining.
     */
    private fun <T> GlideRequestBuilder<T>.applyScaleType(type: ImageLoadScaleType): GlideRequestBuilder<T> {
        when (type) {
            ImageLoadScaleType.TYPE_CENTER_CROP -> centerCrop()
            ImageLoadScaleType.TYPE_FIT_CENTER -> fitCenter()
            ImageLoadScaleType.TYPE_FIT_CENTER_INSIDE -> centerInside()
            ImageLoadScaleType.TYPE_CIRCLE_CROP -> circleCrop()
            else -> Unit
        }
        return this
    }

    /**
     * Hides loading as soon as the share starts, and also on cancel or error; onResult needs no
     * call because loading was already hidden in onStart.
     */
    private class HideLoadingShareListener(private val activity: BaseActivity) : UMShareListener {
        override fun onStart(media: SHARE_MEDIA?) {
            activity.hideLoading()
        }

        override fun onResult(media: SHARE_MEDIA?) {

        }

        override fun onCancel(media: SHARE_MEDIA?) {
            activity.hideLoading()
        }

        override fun onError(media: SHARE_MEDIA?, error: Throwable?) {
            activity.hideLoading()
        }
    }

    // Consumes clicks on the image so they do not reach the dismissing background
    private object TrackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }
}
