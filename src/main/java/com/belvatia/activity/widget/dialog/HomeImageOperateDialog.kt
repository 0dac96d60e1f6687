/*
 * Shows a home-page banner image in a popup at 80% of screen width, records an exposure event for
 * the banner, and plays its audio once the image load finishes. setBanner must be called before
 * showing, because setup reads the banner. Tapping the image reports an event. For visitors on a
 * banner that needs login it then starts one-step login; otherwise it routes to the banner's
 * target. The dialog closes in both cases. Every dismiss resets the shared audio player.
 */
package com.belvatia.activity.widget.dialog

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.flyco.dialog.widget.base.BaseDialog
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.xxb.composition.R as XxbR

class HomeImageOperateDialog(val baseActivity: BaseActivity):BaseDialog<HomeImageOperateDialog>(baseActivity) {

    private var banner:BannerImagesBean.Banner? = null

    fun setBanner(ad:BannerImagesBean.Banner){
        banner = ad
    }

    override fun onCreateView(): View {
        widthScale(0.8f)
        return View.inflate(context,XxbR.layout.dialog_home_image_operate, null)
    }

    @SuppressLint("CheckResult")
    override fun setUiBeforShow() {
        SensorsTracker.trackBannerExposure(banner)
        findViewById<ImageView>(R.id.close)?.setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.ad)?.setOnClickListener {
            CommonRepository.instance.reportEvent("home_image_ad")
            banner?.run {
                if (checkBannerIsNeedToLogin() && AppLike.instance.isVisitor){
                    ShanyanLoginHelper.instance.login(showAgreement = false)
                }else{
                    JumpUtils.routeBanner(baseActivity, this)
                }
            }

            dismiss()
        }
        // This callback runs whether or not the load succeeded. The spinner hides, audio starts if
        // the banner has an audio URL, and a failed load closes the dialog, which also resets the
        // audio that just started.
        XXBImageLoader.instance.displayImageWithCallback(context, banner?.image?.url, findViewById(R.id.ad),ImageLoadScaleType.TYPE_FIT_XY) { isResourceReady ->
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            //播放音频
            banner?.let{
                // Progress values, errors and completion from playback are all ignored through the
                // shared no-op callbacks.
                it.audioUrl?.let { url ->
                    RxExoAudio.singleton
                            .play(AudioConfig.fromUri(Uri.parse(url)))
                            .subscribe(EmptyFloatConsumer.instance, EmptyErrorConsumer.instance, EmptyAction.instance)
                }
            }
            if (!isResourceReady){
                dismiss()
            }
        }
    }

    // 关闭时重置音频播放
    override fun dismiss() {
        // The reset runs on every dismiss path, including the close button, an image tap and a
        // failed load, so banner audio stops along with the dialog.
        super.dismiss()
        RxExoAudio.singleton
            .reset()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the image click listener so the detached view no longer holds a lambda that
        // references the dialog and its activity.
        findViewById<ImageView>(R.id.ad)?.setOnClickListener(null)
    }
}
