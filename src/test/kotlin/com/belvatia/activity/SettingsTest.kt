/*
 * Checks the settings screen reached from the mine tab: the account management entry, logging out,
 * the debug host page, the agreement check before account cancellation and the privacy permission
 * rows. Robolectric records the intents an activity starts but doesn't launch them, so each next
 * screen is built from the intent the previous one started, taken with nextStarted. Every test
 * starts from setUp, which points the app at the test backend, marks the privacy alert as shown
 * and signs in, so the logged-in entries are there.
 */
package com.belvatia.activity

import android.Manifest
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.debug.DebugActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.setting.SettingActivity
import com.belvatia.activity.ui.service.QiyuMessageActivity
import com.belvatia.activity.ui.setting.account.AccountCancellationActivity
import com.belvatia.activity.ui.setting.account.AccountManagementActivity
import com.belvatia.activity.ui.setting.privacy.PrivacySettingActivity
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.xxb.composition.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings, reached from the mine tab: its entries, and logging out. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
        TestBackend.signIn("13800000001")
    }

    /**
     * Selects the third bottom bar tab (index 2), waits for it to load, then taps the setting
     * entry and builds SettingActivity from the intent it started.
     */
    private fun settings(): SettingActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBar>(R.id.bottombar).getChildAt(2).performClick()
        idle(500)
        main.findViewById<View>(R.id.iivSetting).performClick()
        val intent = nextStarted(main)
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
    }

    @Test
    fun logOutEndsTheSessionAndForgetsTheAccount() {
        val page = settings()
        page.findViewById<View>(R.id.iivAccountManagement).performClick()
        // Only the target class of the started intent is checked; that screen is not built here.
        assertEquals(AccountManagementActivity::class.java.name, nextStarted(page).component!!.className)

        page.findViewById<View>(R.id.tvLogout).performClick()
        // Logging out clears the stored account, after which the app reports a visitor and the
        // settings page finishes.
        waitUntil { AccountUtils.get().getAccount() == null }
        assertTrue(AppLike.instance.isVisitor)
        assertEquals(null, AccountUtils.get().getAccount())
        assertTrue(page.isFinishing)
    }

    @Test
    fun theDebugPageSavesTheHostAndItsSwitch() {
        val page = settings()
        page.findViewById<View>(R.id.iivDebug).performClick()
        val debug = Robolectric.buildActivity(DebugActivity::class.java, nextStarted(page)).setup().get()
        // The host is saved with a trailing slash and read back exactly as typed.
        debug.findViewById<EditText>(R.id.debugHostEt).setText(TestBackend.url + "/")
        debug.findViewById<View>(R.id.saveHost).performClick()
        assertEquals(TestBackend.url + "/", AppKvStore.getDebugHost())
        // The switch is compared with whatever state it had before, so the test passes either way
        // as long as one tap flips it.
        val enabled = AppKvStore.isDebugHostEnabled()
        debug.findViewById<View>(R.id.iiv_custom_host).performClick()
        assertEquals(!enabled, AppKvStore.isDebugHostEnabled())
    }

    @Test
    fun cancellingTheAccountNeedsTheAgreementThenOpensTheChat() {
        val management = Robolectric.buildActivity(AccountManagementActivity::class.java).setup().get()
        management.findViewById<View>(R.id.account_management_remove).performClick()
        val page = Robolectric.buildActivity(AccountCancellationActivity::class.java, nextStarted(management)).setup().get()
        val button = page.findViewById<View>(R.id.account_cancellation_tv)
        // With the agreement box unchecked, the button only shows the toast (you have not selected
        // the agreement) and starts no activity.
        button.performClick()
        idle(100)
        assertEquals("您尚未选择相关协议", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)

        // Once the box is checked, the same button opens the customer chat screen.
        page.findViewById<CheckBox>(R.id.account_cancellation_select_cb).performClick()
        button.performClick()
        assertEquals(QiyuMessageActivity::class.java.name, nextStarted(page).component!!.className)
    }

    @Test
    fun privacySettingsShowEachPermissionAndOpenTheAppsDetailsPage() {
        // Only the camera and record-audio permissions are granted, so only the camera and
        // microphone rows should read on (已开启); the others read off (未开启).
        shadowOf(AppLike.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val settings = settings()
        settings.findViewById<View>(R.id.iivPrivacySetting).performClick()
        val page = Robolectric.buildActivity(PrivacySettingActivity::class.java, nextStarted(settings)).setup().get()
        // The rows are read in this order: memory, camera, album, microphone, phone, location.
        val rows = listOf(R.id.memory_open, R.id.camera_open, R.id.album_open, R.id.microphone_open, R.id.phone_open, R.id.location_open)
        assertEquals(listOf("未开启", "已开启", "未开启", "已开启", "未开启", "未开启"),
            rows.map { page.findViewById<TextView>(it).text.toString() })

        // Tapping a row opens the system app details page for this package, with the package name
        // given as a package: URI.
        page.findViewById<View>(R.id.location_open).performClick()
        val details = nextStarted(page)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:com.belvatia.xxb.composition", details.dataString)
    }
}
