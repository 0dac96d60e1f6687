/*
 * Drives the app's launch path under Robolectric against the local backend that TestBackend
 * starts. Each test builds SplashActivity, clicks as a user would, and follows the intent each
 * screen starts through nextStarted, building the next activity from that intent. Backend data
 * arrives on worker threads, so the tests wait with idle and waitUntil, which advance the main
 * looper's clock and also give those threads real time. The privacy-consent flag in AppKvStore and
 * the splash ad cached by a first start decide which branch a later start takes.
 */
package com.belvatia.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.db.AdUtils
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.home.HomeFragment
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.splash.SplashActivity
import com.belvatia.activity.widget.dialog.HomeImageOperateDialog
import com.belvatia.xxb.composition.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start: privacy consent on the splash, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        // point() signs out any stored account, resets the shared audio player and FileProvider's
        // cache, and sets the debug host. It has to run before the first request because ApiClient
        // reads the host only when it is first built.
        TestBackend.point()
    }

    @Test
    fun consentLeadsAGuestThroughTheLoginPageToMain() {
        // setup() runs create, start and resume, so the layout exists and can be queried straight
        // away.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val panel = splash.findViewById<View>(R.id.privacy_cl)
        // With no stored consent, the splash shows its privacy panel first.
        assertEquals(View.VISIBLE, panel.visibility)
        splash.findViewById<TextView>(R.id.confirm_tv).performClick()
        // Confirming stores the consent flag synchronously, before any navigation happens.
        assertTrue(AppKvStore.isLaunchPrivacyAlerted())
        // nextStarted polls the activity's shadow for a started intent, up to 50 rounds of
        // idle(200), and throws if none appears.
        val login = nextStarted(splash)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Building LoginActivity from the captured intent gives it the same extras the splash
        // sent.
        val loginPage = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        loginPage.findViewById<View>(R.id.skip_tv).performClick()
        // Skipping login goes on as a guest, and the next screen must be MainActivity.
        val main = nextStarted(loginPage)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        val mainPage = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        // Half a second of looper time lets MainActivity attach its fragments.
        idle(500)
        // Only visible fragments are counted, so the list must be exactly HomeFragment and nothing
        // else.
        val shown = mainPage.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        assertEquals(listOf(HomeFragment::class.java), shown)
        // a fresh guest's default grade (一年级上) has its units
        val home = mainPage.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        // The units load from the backend, so the test waits for one title before checking the
        // rest; texts() gathers every TextView, visible or not.
        waitUntil { texts(home).contains("我上学了") }
        // The collected texts are the failure message, so a mismatch shows what the page held.
        assertTrue(texts(home).toString(), texts(home).containsAll(listOf("我上学了", "我爱我家")))
        // The grade label carries two lines: the grade, then the textbook edition.
        assertEquals("一年级上\n部编版", home.findViewById<TextView>(R.id.grade_tv).text.toString())
    }

    @Test
    fun theHomeShowsTheBackendsPopUpBannerWithItsImage() {
        // Consent is stored up front, so the test can start MainActivity directly as a returning
        // user would.
        AppKvStore.setLaunchPrivacyAlerted(true)
        // visible() attaches the window, so the activity can show dialogs.
        Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        // ShadowDialog records every dialog shown; the test waits for a pop-up of this type that
        // is still on screen.
        waitUntil { ShadowDialog.getShownDialogs().any { it is HomeImageOperateDialog && it.isShowing } }
        val popUp = ShadowDialog.getShownDialogs().first { it is HomeImageOperateDialog }
        // The dialog's progress view goes GONE once the image request is over.
        waitUntil { popUp.findViewById<View>(R.id.progress).visibility == View.GONE }
        // A further 300 ms lets the dialog settle after loading before it is checked again.
        idle(300)
        assertTrue(popUp.isShowing)
        // A non-null drawable shows the downloaded image was set on the view.
        assertTrue(popUp.findViewById<ImageView>(R.id.ad).drawable != null)
    }

    @Test
    fun theStartKeepsTheEntrancesTheBackendSends() {
        // Only the confirm click matters here; the splash activity itself is not kept.
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().findViewById<TextView>(R.id.confirm_tv).performClick()
        // The test polls until ConfigStore no longer holds that literal, meaning a value from the
        // backend has been stored.
        waitUntil { ConfigStore.subclassResultCampButton != "YOUR_MINI_PROGRAM_ID" }
        // The value is the backend's URL plus a path, which proves it came from the local server.
        assertEquals("${TestBackend.url}/appweb/vipCenter.html", ConfigStore.subclassResultCampButton)
    }

    @Test
    fun laterStartSkipsThePrivacyPanelAndShowsTheBackendsSplashAdWithItsSkip() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        first.findViewById<TextView>(R.id.confirm_tv).performClick()
        // the first start caches the backend's splash ad (record and image) for the next one
        waitUntil { AdUtils.instance.getAd() != null && File(StoragePaths.splashPath).length() > 0 }
        assertTrue(File(StoragePaths.splashPath).length() > 0)

        val later = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Consent is already stored, so this start hides the privacy panel.
        assertEquals(View.GONE, later.findViewById<View>(R.id.privacy_cl).visibility)
        // A second and a half of looper time lets the ad screen show its skip control.
        idle(1500)
        val skip = later.findViewById<TextView>(R.id.tv_skip)
        assertEquals(View.VISIBLE, skip.visibility)
        // Only the start of the label is checked; whatever text follows the prefix is ignored.
        assertTrue(skip.text.startsWith("跳过"))
        // Clearing the recorded intents makes nextStarted return the one the skip click starts,
        // not an earlier one.
        shadowOf(later).clearNextStartedActivities()
        skip.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(later).component!!.className)
    }

    @Test
    fun refusingConsentEndsTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Refusing finishes the splash and leaves the consent flag unset.
        splash.findViewById<TextView>(R.id.privacy_can_tv).performClick()
        assertTrue(splash.isFinishing)
        assertTrue(!AppKvStore.isLaunchPrivacyAlerted())
    }
}
