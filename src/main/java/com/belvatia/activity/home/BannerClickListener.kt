/*
 * Handles taps on the home carousel by sending the tapped banner through JumpUtils.routeBanner, or
 * through one-step login first when the banner needs a login and the user is a visitor.
 * HomeFragment builds it from the same banner data it displays.
 */
package com.belvatia.activity.home

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.utils.JumpUtils
import com.youth.banner.listener.OnBannerListener

internal class BannerClickListener(
    private val list: List<*>,
    private val activity: BaseActivity,
    private val fragment: HomeFragment,
    private val data: BannerImagesBean.Data
) : OnBannerListener<Any> {

    override fun OnBannerClick(data: Any?, position: Int) {
        // HomeFragment passes data.banners as list, so this bounds check also guards the index
        // into this.data.banners. The click's own data argument is ignored.
        if (position < list.size) {
            val banner = this.data.banners[position]
            if (banner.checkBannerIsNeedToLogin()) {
                fragment.apply {
                    showLoading()
                    if (AppLike.instance.isVisitor) {
                        showLoading()
                        ShanyanLoginHelper.instance.login(showLogo = false)
                    } else {
                        hideLoading()
                        JumpUtils.routeBanner(this@BannerClickListener.activity, banner)
                    }
                }
            } else {
                JumpUtils.routeBanner(activity, banner)
            }
        }
    }
}
