/*
 * Shows an app-update prompt built from the AppUpdateBean.Data passed in the fragment arguments,
 * and restyles the upgrade layout's margins, padding and background. When forceUpgrade is set, the
 * dialog hides cancel, blocks outside-touch cancel and consumes the back key, so the upgrade
 * button becomes the only action. Upgrade starts the APK download under a timestamped file name
 * and records the release id. Non-forced dialogs are then dismissed.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.data.model.common.AppUpdateBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.AppUpdateUtils
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.dialog_bugly_upgrade_custom.*

class AppUpdateDialog : XXBBaseDialog() {

    companion object {
        /**
         * Callers must store the parcelable update data under this argument key, or initView does
         * nothing.
         */
        private const val KEY_POP_INFO = "pop"
    }

    /**
     * 进行初始化，查找控件，设置点击等等
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Without arguments or data, initView returns early, leaving the default layout with no
        // click handlers.
        val arguments = arguments ?: return
        val data = arguments.getParcelable<AppUpdateBean.Data>(KEY_POP_INFO) ?: return
        (dialogCl.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            leftMargin = DimensionUtils.dpToPx(30f)
            rightMargin = DimensionUtils.dpToPx(30f)
        }
        upgrade_content_cl.setPadding(DimensionUtils.dpToPx(20f), 0, DimensionUtils.dpToPx(20f), 0)
        tv_upgrade_title.text = data.title
        tv_upgrade_desc.text = data.updateContentDetail
        tv_upgrade_desc.gravity = Gravity.LEFT
        cl_bg.setBackgroundResource(R.color.transparent)
        cancel.visibility = if (data.forceUpgrade) View.GONE else View.VISIBLE
        setCanceledOnTouch(!data.forceUpgrade)
        if (data.forceUpgrade) {
            // Returning true only for back consumes that key, so back cannot close a forced
            // dialog; other keys still pass through.
            dialog?.setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        upgrade.setOnClickListener {
            activity?.let { hostActivity ->
                val url = data.downUrl
                if (url == null) {
                    context?.showToast("无效的地址")
                    // This exits only the let block, so a non-forced dialog is still dismissed
                    // below even when the URL is missing.
                    return@let
                }
                val fileName = "xuebao-Update-${System.currentTimeMillis()}.apk"
                AppUpdateUtils.downloadApp(url, fileName, hostActivity)
                // The release id is stored only when a download was handed off, never on the
                // null-URL path.
                AppKvStore.setUpdateInfoId(data.appReleaseInfoId)
            }
            // A forced dialog stays showing after the download starts.
            if (!data.forceUpgrade) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * 获取布局id
     */
    override fun getLayoutId() = R.layout.dialog_bugly_upgrade_custom

}
