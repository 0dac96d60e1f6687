/*
 * Exercises the eye-protection settings page and EyeProtectionService under Robolectric: the
 * page's switch starts the service, and the test runs that service by hand through a
 * ServiceController. Overlays are found by reading the window manager shadow's views and keeping
 * those typed TYPE_APPLICATION_OVERLAY. Expected colours come from a ColorProfile built from the
 * stored colour, intensity and dim. setUp grants overlay drawing and usage-stats access and resets
 * the stored settings; tearDown destroys any service a test left running.
 */
package com.belvatia.activity

import android.Manifest
import android.app.AppOpsManager
import android.app.Notification
import android.content.pm.PackageManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.eye.ColorProfile
import com.belvatia.activity.eye.EyeProtectionService
import com.belvatia.activity.ui.eye.EyeProtectionActivity
import com.belvatia.xxb.composition.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Eye protection, from settings: the switch, the overlay service (B2) and its notification. */
@RunWith(RobolectricTestRunner::class)
class EyeProtectionTest {

    /**
     * Created on the first tapSwitch and reused on later ones, so a second tap delivers its start
     * intent to the same service instance; null until then.
     */
    private var service: ServiceController<EyeProtectionService>? = null

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
        val app = AppLike.instance
        // Both grants are made before any service starts, so the overlay permission check and the
        // usage-stats check pass from the first start.
        ShadowSettings.setCanDrawOverlays(true)
        Shadow.extract<ShadowAppOpsManager>(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Settings start off with colour 60, intensity 50 and dim 30, the same values the colour
        // checks rebuild through ColorProfile.
        AppKvStore.setEyeProtectionEnabled(false)
        AppKvStore.setEyeProtectionColor(60)
        AppKvStore.setEyeProtectionIntensity(50)
        AppKvStore.setEyeProtectionDim(30)
    }

    @After
    fun tearDown() {
        service?.destroy()
    }

    /**
     * Only windows typed TYPE_APPLICATION_OVERLAY count; other windows, such as the activity's
     * own, are dropped.
     */
    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(AppLike.instance.getSystemService(WindowManager::class.java)).views
            .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    private fun title(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    /** Taps the switch on the page and runs the service it starts; the system hands its start on. */
    private fun tapSwitch(page: EyeProtectionActivity): EyeProtectionService {
        page.findViewById<View>(R.id.eyeProtection).performClick()
        // The click must have started the service; its intent is taken from the application shadow
        // and checked to name EyeProtectionService.
        val start = shadowOf(AppLike.instance).nextStartedService
        assertEquals(EyeProtectionService::class.java.name, start.component!!.className)
        // On the first tap a controller is built and created; later taps pass the new intent to
        // the existing controller, so only onStartCommand runs again.
        val controller = service?.withIntent(start) ?: Robolectric.buildService(EyeProtectionService::class.java, start).create()
        service = controller
        return controller.startCommand(0, 1).get()
    }

    @Test
    fun switchingOnShowsTheOverlayInTheStoredColourAndTheNotification() {
        val page = Robolectric.buildActivity(EyeProtectionActivity::class.java).setup().get()
        val running = tapSwitch(page)
        assertTrue(AppKvStore.isEyeProtectionEnabled())
        waitUntil { overlays().isNotEmpty() }
        val overlay = overlays().single()
        // Exactly one overlay must exist, and its background colour must match the profile for the
        // stored 60, 50 and 30.
        assertEquals(ColorProfile(60, 50, 30).computeFilteredColor(), (overlay.background as ColorDrawable).color)
        assertEquals("护眼模式已开启", title(shadowOf(running).lastForegroundNotification))
        // a device lets the app run a foreground service only with these declared
        val requested = page.packageManager.getPackageInfo(page.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue(requested.toList().containsAll(listOf(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)))
    }

    @Test
    fun pausingFromTheNotificationHidesTheOverlayAndSwitchingOffStopsTheService() {
        val page = Robolectric.buildActivity(EyeProtectionActivity::class.java).setup().get()
        val running = tapSwitch(page)
        waitUntil { overlays().isNotEmpty() }
        // The first notification action is the pause; its PendingIntent's saved intent is sent to
        // the same running service.
        val pause = shadowOf(running).lastForegroundNotification.actions[0]
        assertEquals("暂停", pause.title.toString())
        service!!.withIntent(shadowOf(pause.actionIntent).savedIntent).startCommand(0, 2)
        idle(8000)
        assertTrue(overlays().isEmpty())
        assertEquals("护眼模式已暂停", title(shadowOf(running).lastForegroundNotification))

        // A second tap on the switch turns the stored flag off, and the service must then have
        // stopped itself.
        tapSwitch(page)
        assertFalse(AppKvStore.isEyeProtectionEnabled())
        assertTrue(shadowOf(running).isStoppedBySelf)
    }

    @Test
    fun draggingTheTemperatureRecoloursTheOverlayAndKeepsTheValueOnRelease() {
        val page = Robolectric.buildActivity(EyeProtectionActivity::class.java).setup().get()
        tapSwitch(page)
        waitUntil { overlays().isNotEmpty() }
        val bar = page.findViewById<SeekBar>(R.id.temperatureBar)
        val time = SystemClock.uptimeMillis()
        // DOWN at half the bar's width, then MOVE and UP at 90%, all at the same time, which must
        // leave the progress above 80.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.5f, MotionEvent.ACTION_MOVE to 0.9f, MotionEvent.ACTION_UP to 0.9f)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, bar.width * x, bar.height / 2f, 0))
        }
        assertTrue(bar.progress > 80)
        assertEquals(ColorProfile(bar.progress, 50, 30).computeFilteredColor(), (overlays().single().background as ColorDrawable).color)
        // The label is 500 + progress × 30 kelvin; progress 90, for example, gives 3200K.
        assertEquals("${500 + bar.progress * 30}K", page.findViewById<TextView>(R.id.temperatureTv).text.toString())
        // The dragged value is also what the store now holds.
        assertEquals(bar.progress, AppKvStore.getEyeProtectionColor())
    }

    @Test
    fun theOverlayStaysAwayWhileAnotherAppIsInFront() {
        val page = Robolectric.buildActivity(EyeProtectionActivity::class.java).setup().get()
        tapSwitch(page)
        waitUntil { overlays().isNotEmpty() }
        // another app came to the front 7 s ago: its resume event leaves the monitor's 10 s look-back soon
        shadowOf(AppLike.instance.getSystemService(UsageStatsManager::class.java)).addEvent(
            ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.reader").setClass("com.example.reader.Main")
                .setTimeStamp(System.currentTimeMillis() - 7000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build())
        // The overlay is first seen to go; after a further 4 s the event stamped 7 s back is about
        // 11 s old, past the 10 s look-back, and the overlay must still not have come back.
        waitUntil { overlays().isEmpty() }
        Thread.sleep(4000)
        idle(1000)
        assertTrue(overlays().isEmpty())
    }
}
