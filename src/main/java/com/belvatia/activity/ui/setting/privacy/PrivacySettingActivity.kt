/*
 * Shows, for six runtime permissions, whether each is granted, and sends a tap on any row to the
 * system app-details screen where the user can change it. Rows are paired with permissions by
 * array index, and the labels are refreshed in onResume, so a change made in system settings shows
 * on return.
 */
package com.belvatia.activity.ui.setting.privacy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.ui.base.BaseActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class PrivacySettingActivity : BaseActivity() {

    /**
     * Order matters: entry i is checked against the view at viewIds[i], so this array and viewIds
     * must keep the same length and order.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Null until onCreate fills it; onResume runs after onCreate and reads it.
     */
    private var permissionViews: Array<TextView>? = null

    override fun provideLayout() = com.belvatia.xxb.composition.R.layout.activity_privacy_setting


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("隐私设置页")

        setToolbarTitle("隐私设置")

        val viewIds = arrayOf(R.id.memory_open,
            R.id.camera_open,
            R.id.album_open,
            R.id.microphone_open,
            R.id.phone_open,
            R.id.location_open)

        // Loops over permissions.indices, so viewIds needs at least as many entries; every row
        // opens the same settings page whatever its permission.
        for (i in permissions.indices) {
            findViewById<View>(viewIds[i]).setOnClickListener {
                openAppDetailSettings()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        permissionViews = Array<TextView>(permissions.size) { findViewById(viewIds[it]) }
    }

    override fun onResume() {
        super.onResume()
        permissionViews?.let {
            updatePermissionStatus(it)
        }
    }

    private fun updatePermissionStatus(textViews: Array<TextView>) {
        permissions.forEachIndexed { index, perm ->
            val granted = ContextCompat.checkSelfPermission(this, perm)
            if (granted == PackageManager.PERMISSION_GRANTED) {
                textViews[index].text = "已开启"
            }
        }
    }

    //打开当前应用系统详情页
    private fun openAppDetailSettings() {
        // The package: URI points the settings screen at this app's own details page.
        val packageURI = Uri.parse("package:${AppLike.instance.appPackageName}")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            packageURI)
        startActivity(intent)
    }

}
