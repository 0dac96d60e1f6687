/*
 * Robolectric tests that call app helpers directly, with a ServiceCenterActivity as the host page,
 * and check what those helpers leave behind: started intents, toasts, dialogs, share callbacks and
 * stored values. setUp runs before each test, so every activity is built after the backend is set
 * and the privacy flag is stored. Many steps end in idle or waitUntil so that work posted to the
 * main looper or to other threads has run before the asserts.
 */
package com.belvatia.activity

import android.Manifest
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.belvatia.activity.api.UserService
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.common.AppUpdateBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.downloader.AppLauncher
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.message.MessageActivity
import com.belvatia.activity.ui.service.ServiceCenterActivity
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.utils.ShareHelper
import com.belvatia.activity.widget.dialog.AddTeacherWechatDialog
import com.belvatia.activity.widget.dialog.AppUpdateDialog
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What runs behind the screens: the router, the remote switches, error side effects, share, sibling apps, the self-update. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /**
     * Each call builds a fresh activity through create, start, resume and visible.
     */
    private fun page() = Robolectric.buildActivity(ServiceCenterActivity::class.java).setup().visible().get()

    @Test
    fun theRouterOpensWebLinksInTheBrowserIgnoresAppLinksAndSendsTheRestToWeChat() {
        val page = page()
        // The entrance argument is appended to the web link as camp_entrance=3 in the browser
        // intent's extra_url.
        assertTrue(JumpUtils.route(page, "https://host.example/appweb/camp", entrance = 3))
        val browser = nextStarted(page)
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals("https://host.example/appweb/camp?camp_entrance=3", browser.getStringExtra("extra_url"))

        // The app-scheme link returns true and the mini-program name returns false. The null check
        // below shows that neither started an activity; the second ends in a toast.
        assertTrue(JumpUtils.route(page, "xuebao://course/1"))
        assertFalse(JumpUtils.route(page, "gh_reading"))
        idle(200)
        assertNull(shadowOf(page).nextStartedActivity)
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theServersAddTeacherSwitchTurnsAMiniProgramLinkIntoTheTeacherQrCode() {
        val page = page()
        assertFalse(ConfigStore.addTeacherQrcodeControl)
        CommonRepository.instance.loadCommonConfig()
        // The switch is polled because it turns on only after loadCommonConfig has answered.
        waitUntil { ConfigStore.addTeacherQrcodeControl }
        assertTrue(ConfigStore.addTeacherQrcodeControl)

        // With the switch on, the same name still returns false but now shows
        // AddTeacherWechatDialog.
        assertFalse(JumpUtils.route(page, "gh_reading"))
        waitUntil { ShadowDialog.getLatestDialog() is AddTeacherWechatDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aSessionTheServerNoLongerKnowsLogsTheUserOutWithAnAlert() {
        TestBackend.signIn("13800000001")
        // Logs out on the server directly, inside runBlocking, so the app still holds the account
        // when MessageActivity opens.
        runBlocking { ApiClient.getInstance().createService(UserService::class.java).logout(AppLike.instance.userId!!) }
        Robolectric.buildActivity(MessageActivity::class.java).setup().visible().get()
        waitUntil { AccountUtils.get().getAccount() == null && ShadowDialog.getLatestDialog() is MessageDialog }
        assertNull(AccountUtils.get().getAccount())
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert is MessageDialog && alert.isShowing)
    }

    @Test
    fun aShareFromTheSheetTellsTheListenerHowItEnded() {
        val page = page()
        val heard = mutableListOf<String>()
        val listener = object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) { heard += "start" }
            override fun onResult(platform: SHARE_MEDIA) { heard += "result" }
            override fun onError(platform: SHARE_MEDIA, error: Throwable) { heard += "error $platform" }
            override fun onCancel(platform: SHARE_MEDIA) { heard += "cancel" }
        }
        ShareHelper.shareWithDialog(page, "读范文", "一起来读", "https://host.example/share/dev/1", listener)
        idle(300)
        // single() fails unless exactly one dialog fragment, the share sheet, is showing.
        val sheet = page.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        sheet.requireView().findViewById<View>(R.id.ll_wechat).performClick()
        waitUntil { heard.isNotEmpty() }
        // Only the error callback arrives, for WEIXIN, with no start callback before it.
        assertEquals(listOf("error WEIXIN"), heard)
        idle(300)
        // The sheet is gone once the share has ended.
        assertTrue(page.supportFragmentManager.fragments.none { it is DialogFragment })
    }

    @Test
    fun aSiblingAppThatIsNotInstalledOpensItsMarketPage() {
        val app = AppLike.instance
        // With no activity for the market scheme, the call only shows a toast.
        AppLauncher.launchApp(app, 4)
        assertEquals("请先安装应用市场！", ShadowToast.getTextOfLatestToast())

        val store = ComponentName("market.app", "market.app.Store")
        // Registering an activity with a VIEW filter for the market scheme lets the second call
        // start the market details URI.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market")
        })
        AppLauncher.launchApp(app, 4)
        assertEquals("market://details?id=com.belvatia.xxb.english", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theUpdateDownloadsTheApkAndReportsTheUpdateOnceItIsDone() {
        val page = page()
        // Storage permission is granted before the upgrade click.
        shadowOf(AppLike.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dialog = AppUpdateDialog().apply {
            arguments = Bundle().apply {
                putParcelable("pop", AppUpdateBean.Data("发现新版本", "修复了一些问题", "${TestBackend.url}/static/app.apk", null, false, true, 77L))
            }
        }
        dialog.show(page.supportFragmentManager, "update")
        idle(300)
        dialog.requireView().findViewById<View>(R.id.upgrade).performClick()
        // The click enqueues a DownloadManager request and stores its id, the update id 77 and an
        // apk path.
        val task = AppKvStore.getAppUpdateTaskId()
        val request = shadowOf(AppLike.instance.getSystemService(DownloadManager::class.java)).getRequest(task)
        assertEquals("${TestBackend.url}/static/app.apk", shadowOf(request).uri.toString())
        assertEquals(77L, AppKvStore.getUpdateInfoId())
        assertTrue(AppKvStore.getAppUpdateApkPath().endsWith(".apk"))

        // The completion broadcast for that id makes the app reset both stored ids to -1. This is
        // polled for, since it need not happen at once.
        AppLike.instance.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, task))
        waitUntil { AppKvStore.getUpdateInfoId() == -1L }
        assertEquals(-1L, AppKvStore.getUpdateInfoId())
        assertEquals(-1L, AppKvStore.getAppUpdateTaskId())
    }
}
