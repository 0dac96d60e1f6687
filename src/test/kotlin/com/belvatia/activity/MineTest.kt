/*
 * Drives the mine tab, and the screens reached from it, for a signed-in user, and checks the
 * results both in the UI and on `TestBackend`. Each test builds activities with Robolectric and
 * clicks through them, then polls with `waitUntil`. It cross-checks through
 * `UserService.getUserInfo`, through HTTP fetches of returned URLs, or through reloaded pages.
 * `setUp` signs in 13800000001 before every test; some tests sign out and sign in another number
 * whose backend data the assertions rely on. State is shared through the `AccountUtils` account,
 * `AppKvStore` flags, `EventBus` sticky events and the shadow package manager.
 */
package com.belvatia.activity

import android.Manifest
import android.net.ConnectivityManager
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.api.UserService
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.common.UserHomeBean
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.ui.feedback.XXBFeedbackActivity
import com.belvatia.activity.ui.feedback.XXBFeedbackPicAdapter
import com.belvatia.activity.ui.feedback.XXBFeedbackVM
import com.belvatia.activity.ui.message.MessageActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.personal.ChangeNameActivity
import com.belvatia.activity.ui.personal.PersonalActivity
import com.belvatia.activity.ui.service.QiyuMessageActivity
import com.belvatia.activity.ui.service.ServiceCenterActivity
import com.belvatia.activity.ui.setting.about.AboutUsActivity
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.xxb.composition.R
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URI
import java.net.URL

/** The mine tab's screens for a logged-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    /**
     * Each test starts against `TestBackend` with the privacy alert marked as shown and user
     * 13800000001 signed in.
     */
    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
        TestBackend.signIn("13800000001")
    }

    @Test
    fun readAllMarksEveryMessageReadHereAndOnTheBackend() {
        val page = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitUntil { page.adapter.data.size == 3 }
        assertTrue(page.adapter.data.any { !it.isRead })
        // Read-all is confirmed in a dialog; its `tv_right` comes from the `com.belvatia.activity`
        // R class, not the composition module's R.
        page.getRightTv().performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.belvatia.activity.R.id.tv_right).performClick()
        waitUntil { page.adapter.data.all { it.isRead } }
        // A freshly built page loads the list again, so all-read there shows the state outlived
        // the first page's adapter.
        val page2 = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitUntil { page2.adapter.data.size == 3 }
        assertTrue(page2.adapter.data.all { it.isRead })
    }

    @Test
    fun afterTheNetworkDropsAndReturnsRetryShowsTheMessagesAgainAndPagesOn() {
        val page = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitUntil { page.adapter.data.size == 3 }
        val list = page.findViewById<RecyclerView>(com.belvatia.activity.R.id.message_rlv)
        // Scrolling to the last item lets the list's footer ask for the next page.
        list.scrollToPosition(page.adapter.itemCount - 1)
        waitUntil { page.model.loadMoreLiveData.value != null }   // the footer asked for page 2, which came empty: the end
        val network = page.getSystemService(ConnectivityManager::class.java)
        val online = network.activeNetworkInfo
        // With no active network and a `CONNECTIVITY_ACTION` broadcast, the page shows its offline
        // state; the retry view is then found as a shown `TextView` with that exact text.
        shadowOf(network).setActiveNetworkInfo(null)
        page.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(200)
        val retry = views(page.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "重新加载" }
        // The network is restored before retry is tapped, so the retried requests can reach the
        // backend.
        shadowOf(network).setActiveNetworkInfo(online)
        var lists = 0
        // Both LiveData already hold values, and `observeForever` delivers a held value at once,
        // so each counter starts at 1. Waiting for 2 therefore means one fresh list and one fresh
        // page request came after retry.
        page.model.getMessageListLiveData().observeForever { lists++ }
        var pagesAsked = 0
        page.model.loadMoreLiveData.observeForever { pagesAsked++ }
        retry.performClick()
        waitUntil { lists == 2 && pagesAsked == 2 }
        assertEquals(3, page.adapter.data.size)
        assertEquals(2, pagesAsked)   // after page 1, page 2 is asked for again: paging is on
    }

    @Test
    fun aNewNameIsSavedOnTheBackendAndInTheAccount() {
        // The current name is passed under the "name" extra, as the change-name page expects.
        val page = Robolectric.buildActivity(ChangeNameActivity::class.java,
            android.content.Intent().putExtra("name", AppLike.instance.userName)).setup().get()
        page.findViewById<TextView>(R.id.et_name).text = "小红"
        page.findViewById<View>(R.id.sb_save).performClick()
        waitUntil { page.isFinishing }
        waitUntil { AccountUtils.get().getAccount()?.userName == "小红" }
        // The name is read straight from the backend through `ApiClient`, independent of the UI
        // and the local account.
        val info = runBlocking { ApiClient.getInstance().createService(UserService::class.java).getUserInfo() }
        assertEquals("小红", info.body()!!.data.name)
    }

    @Test
    fun feedbackIsRefusedWithoutATypeAndSentWithOne() {
        val page = Robolectric.buildActivity(XXBFeedbackActivity::class.java).setup().get()
        val model = ViewModelProvider(page).get(XXBFeedbackVM::class.java)
        waitUntil { !model.types.value.isNullOrEmpty() }
        page.findViewById<TextView>(R.id.content_et).text = "第三篇范文的标题有错字"
        page.findViewById<View>(R.id.submit_csb).performClick()
        idle(300)
        assertEquals("请完整填写反馈内容", model.message.value)

        model.selectType(model.types.value!![0])
        page.findViewById<View>(R.id.submit_csb).performClick()
        waitUntil { model.submitSuccess.value == true }
    }

    @Test
    fun theServiceCentreListsTheBackendsQuestions() {
        val page = Robolectric.buildActivity(ServiceCenterActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rv_questions)
        waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        // Measuring and laying out is what makes the `RecyclerView` create child views; without it
        // `getChildAt(0)` would be null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("如何修改年级？", list.getChildAt(0).findViewById<TextView>(R.id.service_question_title_tv).text.toString())
    }

    private fun mineTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBar>(R.id.bottombar).getChildAt(2).performClick()
        idle(500)
        return main
    }

    /**
     * Lists a view and all its descendants depth-first, parent before children; a non-group view
     * yields just itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * The texts of every `TextView` under `view`, in `views` order, shown or not.
     */
    private fun texts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun theMineTabShowsTheUsersNameAndVipEndFromTheBackend() {
        signOut()
        // Switches to 13800000002, whose backend name and VIP end the asserts below expect.
        TestBackend.signIn("13800000002")
        val main = mineTab()
        assertEquals("小红", main.findViewById<TextView>(R.id.tv_name).text.toString())
        // the tab asks the backend for the VIP state each time it shows again
        val tabs = main.findViewById<BottomBar>(R.id.bottombar)
        // Leaving for tab 0 and coming back makes the tab ask the backend again; the VIP text is
        // awaited only after the return.
        tabs.getChildAt(0).performClick()
        idle(300)
        tabs.getChildAt(2).performClick()
        val status = main.findViewById<TextView>(R.id.mine_vip_card_status_tv)
        waitUntil { status.text.toString() == "2099-12-31到期" }
        assertEquals("2099-12-31到期", status.text.toString())
        // For this VIP user the subscribe icon is gone.
        assertEquals(View.GONE, main.findViewById<View>(R.id.mine_vip_card_subscribe_iv).visibility)
    }

    @Test
    fun aPickedAndCroppedAvatarIsUploadedAndKept() {
        shadowOf(AppLike.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = ComponentName("com.android.gallery3d", "com.android.gallery3d.Pick")
        shadowOf(AppLike.instance.packageManager).apply {
            addActivityIfNotPresent(gallery)
            for (action in listOf(Intent.ACTION_PICK, "com.android.camera.action.CROP")) {
                addIntentFilterForActivity(gallery, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
            }
        }
        val page = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        page.findViewById<View>(R.id.rl_avatar).performClick()
        // The choice sheet is the first `ListView` in the latest dialog's window.
        val sheet = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().first()
        sheet.performItemClick(null, 1, 1) // 从相册中选择

        // Three known bytes stand for the picked image; the pick result hands its file uri back to
        // the page.
        val picked = File(page.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val pick = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(page).nextStartedActivityForResult.intent
        // the crop app gets our files as content uris (file uris throw FileUriExposedException on a phone)
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(listOf("content", "content"), listOf(crop.data!!.scheme, output.scheme))
        // The crop input must resolve back to the very file that was picked.
        assertEquals(picked, providedFile(crop.data!!))
        // Writing 4, 5, 6 to the crop output plays the crop app's part; those are the bytes
        // expected at the uploaded avatar URL.
        providedFile(output).writeBytes(byteArrayOf(4, 5, 6))
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null)

        // Done once the stored avatar is a URL on `TestBackend`, meaning the upload went through.
        waitUntil { AccountUtils.get().getAccount()?.avatar?.startsWith(TestBackend.url) == true }
        val avatar = AccountUtils.get().getAccount()!!.avatar!!
        val info = runBlocking { ApiClient.getInstance().createService(UserService::class.java).getUserInfo() }
        assertEquals(avatar, info.body()!!.data.portrait)
        // Fetching the avatar URL must return exactly the cropped bytes.
        assertEquals(listOf<Byte>(4, 5, 6), URL(avatar).readBytes().toList())
    }

    @Test
    fun theOnlineServiceOpensTheChatWithTheUsersProfile() {
        // Clearing the flag makes the permission dialog appear; confirming it through `tv_right`
        // sets the flag again.
        AppKvStore.setQiyuPermissionAlert(false)
        val centre = Robolectric.buildActivity(ServiceCenterActivity::class.java).setup().get()
        centre.findViewById<View>(R.id.sb_online).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.belvatia.activity.R.id.tv_right).performClick()
        assertTrue(AppKvStore.isQiyuPermissionAlerted())
        val chat = Robolectric.buildActivity(QiyuMessageActivity::class.java, nextStarted(centre)).setup().get()
        // Texts of the chat container in view order; the first must be the chat title.
        val page = texts(chat.findViewById(R.id.fl_container))
        assertEquals("在线客服", page[0])
        // The user's profile must reach the chat as a "real_name" line with the current name, plus
        // the member-status line.
        assertTrue(page.contains("real_name ${AppLike.instance.userName}"))
        assertTrue(page.contains("会员状态:  非会员"))
    }

    @Test
    fun theMineTabsRowsShowBelowTheVipCard() {
        val main = mineTab()
        for (id in listOf(R.id.iivCoupons, R.id.iivPraise, R.id.downLoadXXB, R.id.iivService,
                R.id.privacyItem, R.id.childPrivacyItem, R.id.aboutUs, R.id.iivSetting)) {
            // A non-zero height means each row was laid out and not collapsed.
            assertTrue(main.findViewById<View>(id).height > 0)
        }
    }

    @Test
    fun theMineTabGetsTheUsersFiguresFromTheBackend() {
        // the tab asks for them each time it shows again, as for the VIP state
        val tabs = mineTab().findViewById<BottomBar>(R.id.bottombar)
        tabs.getChildAt(0).performClick()
        idle(300)
        tabs.getChildAt(2).performClick()
        // The figures arrive as a sticky `UserHomeBean` on the default `EventBus`, so the wait
        // reads the sticky event rather than a view.
        waitUntil { EventBus.getDefault().getStickyEvent(UserHomeBean::class.java)?.data?.scholarship == "3.5" }
        assertEquals("3.5", EventBus.getDefault().getStickyEvent(UserHomeBean::class.java)!!.data!!.scholarship)
    }

    @Test
    fun thePrivacyAndCouponRowsOpenTheirPagesOnTheWebHost() {
        // The common config is loaded first, and the test waits until its custom host is
        // `TestBackend.url`, so the rows build their links on `TestBackend`.
        CommonRepository.instance.loadCommonConfig()
        waitUntil { ConfigStore.customHost == TestBackend.url }
        val main = mineTab()
        for ((row, title) in listOf(R.id.privacyItem to "隐私政策", R.id.childPrivacyItem to "儿童隐私政策", R.id.iivCoupons to "我的优惠券")) {
            main.findViewById<View>(row).performClick()
            val url = nextStarted(main).getStringExtra("extra_url")!!
            // `toASCIIString` percent-encodes non-ASCII characters before `URL` fetches the page,
            // which must carry the row's title as an h1; the URL is the failure message.
            assertTrue(url, url.startsWith(TestBackend.url) && URL(URI(url).toASCIIString()).readText().contains("<h1>$title</h1>"))
        }
    }

    @Test
    fun aboutUsShowsTheAppsVersion() {
        val main = mineTab()
        main.findViewById<View>(R.id.aboutUs).performClick()
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, nextStarted(main)).setup().get()
        // The version label is `versionName` prefixed with "v".
        assertEquals("v${AppLike.instance.versionName}", about.findViewById<TextView>(R.id.about_us_app_version).text.toString())
    }

    @Test
    fun feedbackTakesThreePicturesAndOffersNoFourth() {
        val page = Robolectric.buildActivity(XXBFeedbackActivity::class.java).setup().get()
        val model = ViewModelProvider(page).get(XXBFeedbackVM::class.java)
        val strip = page.findViewById<RecyclerView>(R.id.comment_pic_rv)
        val adapter = strip.adapter as XXBFeedbackPicAdapter
        // Three one-byte files are chosen; the wait below needs every slot to hold a picture with
        // a non-zero id.
        for (i in 1..3) model.choosePic(File(page.cacheDir, "shot$i.jpg").apply { writeBytes(byteArrayOf(i.toByte())) }.path)
        waitUntil { adapter.data.size == 3 && adapter.data.all { it?.pic?.id ?: 0L != 0L } }
        assertTrue(adapter.data.all { it?.pic != null && !it.isUploading() }) // no "add picture" tile is left

        // Layout is needed before child 0's delete button exists.
        strip.measure(0, 0); strip.layout(0, 0, 1080, 300)
        strip.getChildAt(0).findViewById<View>(com.belvatia.activity.R.id.feedback_delete_pic_iv).performClick()
        // After one delete there are still three slots: two pictures and an empty last one.
        waitUntil { adapter.data.size == 3 && adapter.data.last()?.pic == null }
        assertEquals(2, adapter.data.count { it?.pic != null })
        assertEquals(null, adapter.data.last()?.pic)
    }

    @Test
    fun tappingALinkedMessageMarksJustThatOneRead() {
        signOut()
        TestBackend.signIn("13800000009")
        val page = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitUntil { page.adapter.data.size == 3 }
        val list = page.findViewById<RecyclerView>(com.belvatia.activity.R.id.message_rlv)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // newest first: messages 3, 2, 1; only message 2 links anywhere (guide_type 1), a plain one takes no tap
        list.getChildAt(2).performClick()
        // Child 1 is the linked message; it opens `BrowserActivity` on the composition page with
        // `composition_id` 101.
        list.getChildAt(1).performClick()
        val link = nextStarted(page)
        assertEquals(BrowserActivity::class.java.name, link.component!!.className)
        assertTrue(link.getStringExtra("extra_url")!!.startsWith("${TestBackend.url}/appweb/compositionPage.html?composition_id=101"))
        // Only the tapped message turns read, in the adapter and again after a reload.
        waitUntil { page.adapter.data[1].isRead }
        assertEquals(listOf(false, true, false), page.adapter.data.map { it.isRead })
        val again = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitUntil { again.adapter.data.size == 3 }
        assertEquals(listOf(false, true, false), again.adapter.data.map { it.isRead })
    }

    @Test
    fun theFullAppsDownloadAndThePraiseOpenTheirOwnMarketPages() {
        val app = AppLike.instance
        // A market activity is registered for `ACTION_VIEW` on the market scheme, so the market
        // intents resolve.
        val store = ComponentName("market.app", "market.app.Store")
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market")
        })
        val main = mineTab()
        // Earlier starts are cleared, so `nextStartedActivity` returns the intent caused by these
        // clicks.
        shadowOf(app).clearNextStartedActivities()
        main.findViewById<View>(R.id.downLoadXXB).performClick()
        // The download row asks for confirmation in a dialog before opening the market; the praise
        // row opens directly, each on its own package id.
        ShadowDialog.getLatestDialog().findViewById<View>(com.belvatia.activity.R.id.tv_right).performClick()
        assertEquals("market://details?id=com.belvatia.activity", shadowOf(app).nextStartedActivity.dataString)
        main.findViewById<View>(R.id.iivPraise).performClick()
        assertEquals("market://details?id=com.belvatia.xxb.composition", shadowOf(app).nextStartedActivity.dataString)
    }
}
