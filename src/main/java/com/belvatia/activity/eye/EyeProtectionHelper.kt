/*
 * Owns the single screen-tint overlay and the permission checks around it. The lazily built
 * instance loads a ColorProfile from AppKvStore once. The set methods change only that in-memory
 * profile and recolor a shown overlay, while the save methods write single fields back, so changes
 * are not persisted unless saved. showOverlay adds a FrameLayout to the WindowManager and fades it
 * in, and hideOverlay removes it and drops the reference. startEyeProtection and stopEyeProtection
 * only send an action extra to EyeProtectionService, which calls back into this object.
 */
package com.belvatia.activity.eye

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.WindowManager
import android.widget.FrameLayout
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.store.AppKvStore

internal class EyeProtectionHelper private constructor() {

    /**
     * Taken from the first context passed to showOverlay and reused afterwards, as is
     * overlayController.
     */
    private var windowManager: WindowManager? = null
    private val profile: ColorProfile
    private var overlayView: FrameLayout? = null
    private var overlayController: OverlayLayoutHelper? = null

    /**
     * Does nothing while no overlay exists; the current profile color is applied when showOverlay
     * next builds the view.
     */
    private fun updateOverlayColor() {
        if (overlayView != null) {
            overlayView!!.setBackgroundColor(profile.computeFilteredColor())
        }
    }

    /**
     * Persist the current value for color temperature.
     */
    fun saveColor() {
        AppKvStore.setEyeProtectionColor(profile.color)
    }

    /**
     * Persist the current value for screen dim level.
     */
    fun saveDim() {
        AppKvStore.setEyeProtectionDim(profile.dim)
    }

    /**
     * Persist the current value for screen dim intensity.
     */
    fun saveIntensity() {
        AppKvStore.setEyeProtectionIntensity(profile.intensity)
    }

    /**
     * Show the overlay on the current view with an animation.
     */
    fun showOverlay(context: Context) {

        // An overlay that is already shown is left as it is, so repeated calls add no second view.
        if (overlayView != null) {
            return
        }

        if (windowManager == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }

        if (overlayController == null) {
            overlayController = OverlayLayoutHelper(context, windowManager!!)
        }

        if (overlayView == null) {
            overlayView = FrameLayout(context)
            updateOverlayColor()
        }

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500L
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The view is added at alpha 0 when the animation starts, so it fades in over 500
                // ms instead of appearing at full strength.
                overlayView?.alpha = 0f

                // Add the screen overlay
                windowManager?.addView(overlayView, overlayController!!.createLayoutParams())
            }
        })

        animator.addUpdateListener {
            val alpha = it.animatedValue as Float
            overlayView?.alpha = alpha
        }
        animator.start()
    }

    /**
     * Set the intensity of the dimming overlay. Higher value is stronger.
     */
    fun setIntensity(intensity: Int) {
        profile.intensity = intensity
        updateOverlayColor()
    }

    /**
     * Remove the overlay from the current view.
     */
    fun hideOverlay() {
        var isAttachedToWindow = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isAttachedToWindow = overlayView?.isAttachedToWindow ?: false
        }

        // Before KitKat, attachment can't be queried and is assumed. The reference is cleared
        // either way, so the next showOverlay builds a new view.
        if (isAttachedToWindow && overlayView != null) {
            windowManager?.removeView(overlayView!!)
        }

        overlayView = null
    }

    /**
     * Set the dim level of the dimming overlay.
     */
    fun setDim(dim: Int) {
        profile.dim = dim
        updateOverlayColor()
    }

    /**
     * Set the temperature of the dimming overlay. Higher value means higher temperature.
     */
    fun setColor(temperature: Int) {
        profile.color = temperature
        updateOverlayColor()
    }


    /**
     * Start / Stop eye protection and update the notification.
     */
    fun startEyeProtection(context: Context, action: String? = null) {

        // Unless both permissions are granted, the stored enabled flag is switched off and no
        // service is started.
        if (!instance.hasOverlayPermission() || !instance.hasUsageStatsPermission()) {
            AppKvStore.setEyeProtectionEnabled(false)
            return
        }

        val intent = Intent(context, EyeProtectionService::class.java)
        if (action != null)
            // With a null action the service is started without the extra, and onStartCommand then
            // matches no branch.
            intent.putExtra("action", action)
        context.startService(intent)
    }

    fun stopEyeProtection(context: Context) {
        val intent = Intent(context, EyeProtectionService::class.java)
        intent.putExtra("action", "stop")
        context.startService(intent)
    }

    fun hasOverlayPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(AppLike.instance)
        }
        return true
    }

    fun hasUsageStatsPermission(): Boolean {
        var allow: Boolean
        if (Build.VERSION.SDK_INT >= 21) {
            val appOps = AppLike.instance.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // MODE_DEFAULT means the app op gives no decision, so on API 23+ the permission grant
            // decides and below 23 access is denied. Any other mode counts only when it is
            // MODE_ALLOWED.
            val mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), AppLike.instance.packageName)
            allow = if (mode == AppOpsManager.MODE_DEFAULT) {
                if (Build.VERSION.SDK_INT >= 23) {
                    AppLike.instance.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED
                } else {
                    false
                }
            } else {
                mode == AppOpsManager.MODE_ALLOWED
            }
            if (!allow) {
                return false
            }
        }
        return true
    }

    companion object {

        /**
         * Built on first access. The private constructor leaves this as the only instance, so the
         * store read in init happens once.
         */
        val instance: EyeProtectionHelper by lazy {
            EyeProtectionHelper()
        }

    }

    /**
     * Runs after the property initializers above and gives profile its only value.
     */
    init {
        val color = AppKvStore.getEyeProtectionColor()
        val intensity = AppKvStore.getEyeProtectionIntensity()
        val dim = AppKvStore.getEyeProtectionDim()
        profile = ColorProfile(color, intensity, dim)
    }
}
