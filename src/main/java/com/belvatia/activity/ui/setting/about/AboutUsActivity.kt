/*
 * Fills the about screen with the app's icon and label from AppLike and its version from the
 * package info. Each of the three agreement rows opens its web page in BrowserActivity when
 * tapped.
 */
package com.belvatia.activity.ui.setting.about

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.utils.AppInfoUtils

class AboutUsActivity : BaseActivity() {

    override fun provideLayout() = com.belvatia.xxb.composition.R.layout.activity_about_us

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page name passed to setTitle is a separate value from the toolbar text, which comes
        // from a string resource on the next lines.
        setTitle("关于我们页")
        val toolbarTitle = getString(com.belvatia.xxb.composition.R.string.about_us)
        setToolbarTitle(toolbarTitle)
        findViewById<ImageView>(R.id.about_us_app_icon).setImageDrawable(AppLike.instance.appIcon)
        findViewById<TextView>(R.id.about_us_app_name).text = AppLike.instance.appLabel
        // When the package info or its versionName is null, the text falls back to "v1.0";
        // otherwise, a versionName of 2.3 shows as "v2.3".
        findViewById<TextView>(R.id.about_us_app_version).text = "v${AppInfoUtils.getPackageInfo(this)?.versionName
                ?: "1.0"}"
        findViewById<TextView>(R.id.about_us_user_agreement).setOnClickListener {
            BrowserActivity.start(this, WebUrls.licenseUrl, null)
        }
        findViewById<TextView>(R.id.about_us_privacy_agreement).setOnClickListener {
            BrowserActivity.start(this, WebUrls.confidentialityUrl, null)
        }
        findViewById<TextView>(R.id.about_us_child_privacy_agreement).setOnClickListener {
            BrowserActivity.start(this, WebUrls.childrensPrivacyAgreementUrl, null)
        }
    }
}
