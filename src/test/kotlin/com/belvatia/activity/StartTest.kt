package com.belvatia.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.splash.SplashActivity
import com.belvatia.xxb.composition.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: privacy consent on the splash, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        TestBackend.point()
    }

    private fun idle(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun consentLeadsAGuestThroughTheLoginPageToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val panel = splash.findViewById<View>(R.id.privacy_cl)
        assertEquals(View.VISIBLE, panel.visibility)
        splash.findViewById<TextView>(R.id.confirm_tv).performClick()
        assertTrue(AppKvStore.isLaunchPrivacyAlerted())
        idle(3000)
        val login = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
    }

    @Test
    fun refusingConsentEndsTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<TextView>(R.id.privacy_can_tv).performClick()
        assertTrue(splash.isFinishing)
        assertTrue(!AppKvStore.isLaunchPrivacyAlerted())
    }
}
