/*
 * Screen that switches a screen-filter eye-protection mode on and off and tunes its colour
 * temperature, intensity and dim level. The on/off flag saved in AppKvStore decides, at start and
 * on each toggle, whether the three sliders and the reset button are styled and usable. Turning
 * the mode on is gated by two permission checks. When one is missing, a dialog offers to open
 * system settings and the click ends without changing any state. Slider moves are applied live
 * through EyeProtectionHelper but saved only when the finger lifts, while reset writes its
 * defaults straight to AppKvStore.
 */
package com.belvatia.activity.ui.eye

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.eye.ColorProfile
import com.belvatia.activity.eye.EyeProtectionHelper
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.widget.dialog.MessageDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_eye_protection.*

/**
 * 护眼模式页
 */
class EyeProtectionActivity : BaseActivity() {

    // Text colours for the off state: gray titles and lighter gray descriptions. The enabled pair
    // below is darker, and both pairs are applied only by setDisabledViews and setEnabledViews.
    private val disabledTitleColor = Color.parseColor("#7C828A")
    private val disabledDescColor = Color.parseColor("#A9AFB3")
    private val enabledTitleColor = Color.parseColor("#2B333A")
    private val enabledDescColor = Color.parseColor("#7D8289")

    override fun provideLayout(): Int = R.layout.activity_eye_protection

    // The right toolbar text set in onCreate opens the eye-protection rule page in the in-app
    // browser.
    override fun onClickRightTv() {
        BrowserActivity.start(this, WebUrls.protectEyesRuleUrl, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("护眼模式页")
        setToolbarTitle("护眼模式")
        setRightTv("说明")
        // This only styles the views from the stored flag. Slider values are loaded further down,
        // after their listeners are attached.
        if (AppKvStore.isEyeProtectionEnabled()) {
            setEnabledViews()
        } else {
            setDisabledViews()
        }
        eyeProtection.setOnClickListener {
            // The single "item" entry is sent to analytics at the end. The permission branches
            // return early, so a click that only shows a dialog logs no event.
            val eventItem = HashMap<String, String>(1)
            // The flag is read from the store on every click rather than cached, so the branch
            // always follows the persisted state.
            if (AppKvStore.isEyeProtectionEnabled()) {
                // Stop the overlay, persist false, then gray out the controls. The enable branch
                // below does the same three steps in mirror order.
                EyeProtectionHelper.instance.stopEyeProtection(applicationContext)
                AppKvStore.setEyeProtectionEnabled(false)
                setDisabledViews()
                eventItem["item"] = "Turn off"
            } else if (!EyeProtectionHelper.instance.hasOverlayPermission()) {
                // The dialog is skipped while the activity is finishing or destroyed, since it
                // cannot be shown on a window that is going away.
                if (!isFinishing && !isDestroyed) {
                    MessageDialog(this).apply {
                        setMessage("开启护眼模式需要开启悬浮窗权限")
                        setLeftButton("取消", null)
                        setRightButton("开启") {
                            try {
                                // Below API 23 the button does nothing. No intent is sent and no
                                // exception occurs, so the fallback in the catch never runs.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                    //此方法需要API>=23才能使用
                                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                                    startActivity(intent)
                                }
                            } catch (e: Exception) {
                                // If the overlay settings screen cannot be started, the app
                                // details settings page is tried instead. A second failure is only
                                // printed.
                                try {
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    intent.data = Uri.parse("package:$packageName")
                                    startActivity(intent)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }.show()
                }
                // Leaves the click lambda, skipping both the state change and the analytics event.
                return@setOnClickListener
            } else if (!EyeProtectionHelper.instance.hasUsageStatsPermission()) {
                if (!isFinishing && !isDestroyed) {
                    MessageDialog(this).apply {
                        setMessage("开启护眼模式需要开启查看使用情况权限")
                        setLeftButton("取消", null)
                        setRightButton("开启") {
                            try {
                                // Below API 21 this button also does nothing, for the same reason
                                // as the overlay case.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                                    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                                    startActivity(intent)
                                }
                            } catch (e: Exception) {
                                try {
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    intent.data = Uri.parse("package:$packageName")
                                    startActivity(intent)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }.show()
                }
                return@setOnClickListener
            } else {
                // Start the overlay first, then persist true, then enable the controls.
                EyeProtectionHelper.instance.startEyeProtection(applicationContext, "on")
                AppKvStore.setEyeProtectionEnabled(true)
                setEnabledViews()
                eventItem["item"] = "Turn on"
            }
            MobclickAgent.onEvent(this, "U_S_EyeProtectionmodebutton", eventItem);
        }

        // onProgressChanged also fires for programmatic progress changes, such as the initial load
        // and reset, so the helper and the label update then too. For example, progress 40 shows
        // ColorProfile.toTemperature(40) followed by "K".
        temperatureBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                EyeProtectionHelper.instance.setColor(progress)
                temperatureTv.text = "${ColorProfile.toTemperature(progress)}K"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Values are saved through the helper only when a touch ends. Programmatic changes
            // reach the helper but are not saved here.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                EyeProtectionHelper.instance.saveColor()
            }
        })
        // The listener is attached before progress is assigned so this load updates the label and
        // the helper. SeekBar does not notify when the value is unchanged, so a stored value equal
        // to the bar's current progress leaves the label as the layout set it.
        temperatureBar.progress = AppKvStore.getEyeProtectionColor()
        intensityBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                EyeProtectionHelper.instance.setIntensity(progress)
                // The raw progress is shown as a percent, so the bar's range from the layout
                // defines the scale.
                intensityTv.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                EyeProtectionHelper.instance.saveIntensity()
            }
        })
        intensityBar.progress = AppKvStore.getEyeProtectionIntensity()

        dimBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                EyeProtectionHelper.instance.setDim(progress)
                dimTv.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                EyeProtectionHelper.instance.saveDim()
            }
        })
        dimBar.progress = AppKvStore.getEyeProtectionDim()

        // Reset writes the defaults 40, 20 and 10 to the store first. Setting the bars then pushes
        // the same values to the helper through onProgressChanged. A bar already at its default
        // gets no callback. The button is disabled while the mode is off.
        reset.setOnClickListener {
            AppKvStore.setEyeProtectionColor(40)
            AppKvStore.setEyeProtectionIntensity(20)
            AppKvStore.setEyeProtectionDim(10)
            temperatureBar.progress = 40
            intensityBar.progress = 20
            dimBar.progress = 10
        }
    }

    // Restyles every control for the off state and sets isEnabled false, which blocks touch on the
    // sliders and reset. Programmatic progress sets still work. This must stay in step with
    // setEnabledViews when a control is added.
    private fun setDisabledViews() {
        eyeProtection.setRightIconRes(R.mipmap.ic_lock_off)
        temperatureTitle.setTextColor(disabledTitleColor)
        temperatureTv.setTextColor(disabledTitleColor)
        temperatureDesc.setTextColor(disabledDescColor)
        temperatureBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_eye_protection_progress_disable)
        temperatureBar.thumb = ContextCompat.getDrawable(this, R.mipmap.ic_eye_protection_seek_thumb_disable)
        temperatureBar.isEnabled = false
        intensityTitle.setTextColor(disabledTitleColor)
        intensityTv.setTextColor(disabledTitleColor)
        intensityDesc.setTextColor(disabledDescColor)
        intensityBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_eye_protection_progress_disable)
        intensityBar.thumb = ContextCompat.getDrawable(this, R.mipmap.ic_eye_protection_seek_thumb_disable)
        intensityBar.isEnabled = false
        dimTitle.setTextColor(disabledTitleColor)
        dimTv.setTextColor(disabledTitleColor)
        dimDesc.setTextColor(disabledDescColor)
        dimBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_eye_protection_progress_disable)
        dimBar.thumb = ContextCompat.getDrawable(this, R.mipmap.ic_eye_protection_seek_thumb_disable)
        dimBar.isEnabled = false
        reset.setTextColor(disabledTitleColor)
        reset.isEnabled = false
    }

    private fun setEnabledViews() {
        eyeProtection.setRightIconRes(R.mipmap.ic_lock_on)
        temperatureTitle.setTextColor(enabledTitleColor)
        temperatureTv.setTextColor(enabledTitleColor)
        temperatureDesc.setTextColor(enabledDescColor)
        temperatureBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_eye_protection_progress)
        temperatureBar.thumb = ContextCompat.getDrawable(this, R.mipmap.ic_eye_protection_seek_thumb)
        temperatureBar.isEnabled = true
        intensityTitle.setTextColor(enabledTitleColor)
        intensityTv.setTextColor(enabledTitleColor)
        intensityDesc.setTextColor(enabledDescColor)
        intensityBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_eye_protection_progress)
        intensityBar.thumb = ContextCompat.getDrawable(this, R.mipmap.ic_eye_protection_seek_thumb)
        intensityBar.isEnabled = true
        dimTitle.setTextColor(enabledTitleColor)
        dimTv.setTextColor(enabledTitleColor)
        dimDesc.setTextColor(enabledDescColor)
        dimBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_eye_protection_progress)
        dimBar.thumb = ContextCompat.getDrawable(this, R.mipmap.ic_eye_protection_seek_thumb)
        dimBar.isEnabled = true
        // Reset takes its enabled colour from a colour resource rather than the enabled fields
        // above.
        reset.setTextColor(ContextCompat.getColor(this, R.color.blue_main))
        reset.isEnabled = true
    }

    companion object

}
