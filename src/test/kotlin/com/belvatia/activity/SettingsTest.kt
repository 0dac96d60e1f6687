package com.belvatia.activity

import android.view.View
import android.widget.EditText
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.debug.DebugActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.setting.SettingActivity
import com.belvatia.activity.ui.setting.account.AccountManagementActivity
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.xxb.composition.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Settings, reached from the mine tab: its entries, and logging out. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
        TestBackend.signIn("13800000001")
    }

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
        assertEquals(AccountManagementActivity::class.java.name, nextStarted(page).component!!.className)

        page.findViewById<View>(R.id.tvLogout).performClick()
        waitUntil { AccountUtils.get().getAccount() == null }
        assertTrue(AppLike.instance.isPushEnabled)
        assertEquals(null, AccountUtils.get().getAccount())
        assertTrue(page.isFinishing)
    }

    @Test
    fun theDebugPageSavesTheHostAndItsSwitch() {
        val page = settings()
        page.findViewById<View>(R.id.iivDebug).performClick()
        val debug = Robolectric.buildActivity(DebugActivity::class.java, nextStarted(page)).setup().get()
        debug.findViewById<EditText>(R.id.debugHostEt).setText(TestBackend.url + "/")
        debug.findViewById<View>(R.id.saveHost).performClick()
        assertEquals(TestBackend.url + "/", AppKvStore.getDebugHost())
        val enabled = AppKvStore.isDebugHostEnabled()
        debug.findViewById<View>(R.id.iiv_custom_host).performClick()
        assertEquals(!enabled, AppKvStore.isDebugHostEnabled())
    }
}
