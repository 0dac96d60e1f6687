/*
 * Drives the composition screens under Robolectric against TestBackend by building the real
 * activities and fragments and clicking their views. The helpers chain together: home() builds
 * MainActivity and finds its HomeFragment, openFromHome taps a home view and builds
 * CompositionListActivity from the intent that tap started, submit and search type a word and wait
 * for rows, and tap lays the list out so the row has a view holder to click. Tests that reach web
 * pages call loadCommonConfig first, so ConfigStore.customHost is the test backend's url. They
 * then fetch the page's JavaScript bridge object through the WebView shadow, call it as page
 * script would, and read the app's reply from the last javascript: url the view loaded.
 */
package com.belvatia.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.data.model.tools.CompositionNewHomeBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.home.HomeFragment
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.browser.BrowserPresenter
import com.belvatia.activity.ui.composition.fragment.CompositionMaterialSingleFragment
import com.belvatia.activity.ui.composition.list.CompositionListActivity
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.main.web.WebVipFragment
import com.belvatia.activity.ui.main.web.WebVipPresenter
import com.belvatia.activity.widget.ProgressWeb
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.activity.widget.dialog.CompositionGradeSelectDialog
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.chad.library.adapter.base.BaseQuickAdapter
import java.awt.image.BufferedImage
import java.net.URL
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/**
 * The composition tab: home and its grade, the lists, search and its history, materials, the VIP lock, the browser
 * and the VIP tab, and what their pages ask of the app through its bridge (login, paying, a photo).
 */
@RunWith(RobolectricTestRunner::class)
class CompositionTest {

    /**
     * Runs before each test, so every test starts with the backend pointed and the launch privacy
     * alert recorded as already shown.
     */
    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /**
     * Builds MainActivity through setup and visible, then idles 500 so the tab's fragments are
     * attached before they are looked up.
     */
    private fun home(): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle(500)
        // first throws NoSuchElementException if no HomeFragment is attached by then, which fails
        // the test at once.
        return main to main.supportFragmentManager.fragments.first { it is HomeFragment }
    }

    /** The list screen that tapping [id] on the home tab starts. */
    private fun openFromHome(id: Int): CompositionListActivity {
        val (main, home) = home()
        home.requireView().findViewById<View>(id).performClick()
        // The class is checked before the intent is built into an activity, so a tap that starts
        // the wrong screen fails here with a clear name rather than later.
        val intent = nextStarted(main)
        assertEquals(CompositionListActivity::class.java.name, intent.component!!.className)
        // Building from the started intent carries its extras into the list screen, as a real
        // start would.
        val list = Robolectric.buildActivity(CompositionListActivity::class.java, intent).setup().visible().get()
        idle(500)
        return list
    }

    /** Types [word] in the search screen's box and taps search. */
    private fun submit(list: CompositionListActivity, word: String) {
        list.findViewById<EditText>(R.id.et_search).setText(word)
        list.findViewById<View>(R.id.tv_search).performClick()
        idle(500)
    }

    /** From the home tab's search box to the results for [word]. */
    private fun search(word: String): CompositionListActivity {
        val list = openFromHome(R.id.content_search_ll)
        submit(list, word)
        // A missing adapter counts as not ready, because the ?. chain yields null and null is not
        // true.
        waitUntil { adapter(list)?.data?.isNotEmpty() == true }
        return list
    }

    /**
     * Serves both activity and fragment roots. as? gives null while the RecyclerView has no
     * BaseQuickAdapter, and callers treat that as not loaded yet.
     */
    private fun adapter(list: View) = list.findViewById<RecyclerView>(R.id.rv_composition).adapter as? BaseQuickAdapter<*, *>

    private fun adapter(list: CompositionListActivity) = adapter(list.window.decorView)

    /**
     * Casts every row to CompositionListBean.Item, so a row of any other type throws
     * ClassCastException.
     */
    private fun items(list: CompositionListActivity) = adapter(list)!!.data.map { it as CompositionListBean.Item }

    /** Lays [rv] out on a tall screen, so every row and the load-more footer are bound. */
    private fun layOut(rv: RecyclerView) {
        // Exact 1080 by 8000 specs make the list tall enough that every row is bound; on a short
        // height, findViewHolderForAdapterPosition returns null for rows off screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
    }

    private fun tap(list: CompositionListActivity, item: CompositionListBean.Item) {
        val rv = list.findViewById<RecyclerView>(R.id.rv_composition)
        layOut(rv)
        // indexOf uses the item's equals. An item not in the data gives -1, so no holder is found
        // and !! throws.
        rv.findViewHolderForAdapterPosition(items(list).indexOf(item))!!.itemView.performClick()
        idle(300)
    }

    /**
     * Walks the tree depth-first in child order and skips views that are not shown, so assertions
     * see only what a user would. EditText is a TextView, so typed text counts too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The web host the app reads from the backend's common settings, as the splash screen loads them. */
    private fun loadCommonConfig() {
        CommonRepository.instance.loadCommonConfig()
        // The common config loads in the background; this waits for the host to change, and the
        // assert below states the expectation if the wait ends without it.
        waitUntil { ConfigStore.customHost == TestBackend.url }
        assertEquals(TestBackend.url, ConfigStore.customHost)
    }

    /** The system web view under a screen's page: what the page was sent, and the bridge the app gave it. */
    private fun web(root: View) = root.findViewById<ProgressWeb>(R.id.pw_web).view as WebView

    /**
     * The cast to T is unchecked. A wrong T fails only where the caller uses the result as its
     * concrete bridge type.
     */
    private fun <T> bridge(root: View): T {
        @Suppress("UNCHECKED_CAST")
        return shadowOf(web(root)).getJavascriptInterface(BrowserPresenter.JS_BRIDGE_NAME) as T
    }

    private fun vipTab(): Pair<MainActivity, Fragment> {
        // The config must be loaded before MainActivity is built, so the VIP tab's page is
        // requested from the test host.
        loadCommonConfig()
        val (main, _) = home()
        // Child 1 of the bottom bar is the second tab, the one that attaches WebVipFragment.
        main.findViewById<BottomBar>(R.id.bottombar).getChildAt(1).performClick()
        idle(500)
        val vip = main.supportFragmentManager.fragments.first { it is WebVipFragment }
        // Waits until the tab's web view has been given a url, so callers can read it or call the
        // bridge.
        waitUntil { vip.view?.let { web(it).url } != null }
        return main to vip
    }

    /** The VIP page in the browser, as a locked text's dialog opens it for a user who is not VIP. */
    private fun vipPageInBrowser(): BrowserActivity {
        loadCommonConfig()
        TestBackend.signIn("13800000001")
        val list = search("春")
        tap(list, items(list).first { it.locked })
        // tv_right is the dialog button that starts the browser; the started intent is then taken
        // from the list screen.
        ShadowDialog.getLatestDialog().findViewById<View>(com.belvatia.activity.R.id.tv_right).performClick()
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, nextStarted(list)).setup().visible().get()
        idle(500)
        return browser
    }

    /** The order the VIP page's buy button hands the app: a year of VIP, paid with Alipay. */
    private val vipOrder = JSONObject().put("order_id", "VIP${System.nanoTime()}").put("total_amount", "30.00")
        .put("item_title", "VIP会员").put("item_detail", "VIP会员一年，所有作文全部解锁").toString()

    /** What the app told the page through payCallBack once the payment ended. */
    private fun payOutcome(web: WebView): JSONObject {
        // The app answers the page by loading a javascript: url, so the shadow's last loaded url
        // holds the call.
        waitUntil { shadowOf(web).lastLoadedUrl.startsWith("javascript:payCallBack(") }
        // Stripping the prefix and one closing bracket leaves the argument.
        // "javascript:payCallBack({...})" becomes "{...}", which is parsed as JSON.
        return JSONObject(shadowOf(web).lastLoadedUrl.removePrefix("javascript:payCallBack(").removeSuffix(")"))
    }

    @Test
    fun aUserWhoChangesTheGradeSeesThatGradesUnitTexts() {
        // A signed-in user whose home starts on the grade whose units include 我的同桌.
        TestBackend.signIn("13800000001")
        val (main, home) = home()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.composition_material_rlv)
        waitUntil { texts(rv).contains("我的同桌") }
        home.requireView().findViewById<View>(R.id.grade_tv).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is CompositionGradeSelectDialog } }
        val dialog = main.supportFragmentManager.fragments.first { it is CompositionGradeSelectDialog }
        val options = dialog.requireView().findViewById<RecyclerView>(R.id.grade_select_items_rv)
        // Each option is picked by its data's toString containing "grade=<name>", first the grade,
        // then the term. A missing option gives -1, no holder, and !! fails.
        for (name in listOf("四年级", "下学期")) {
            val position = (options.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { it.toString().contains("grade=$name") }
            // The dialog list is laid out again before each click so the chosen row has a bound
            // holder.
            layOut(options)
            options.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        dialog.requireView().findViewById<View>(R.id.confirm_btn).performClick()
        waitUntil { texts(rv).contains("我的乐园") }
        // The texts list is the failure message, so a mismatch shows what the units list held.
        assertTrue(texts(rv).toString(), texts(rv).containsAll(listOf("我的乐园", "会飞的书包")) && !texts(rv).contains("我的同桌"))
        // The grade label holds grade plus term, a line break, then the edition.
        assertEquals("四年级下\n部编版", home.requireView().findViewById<TextView>(R.id.grade_tv).text.toString())
    }

    @Test
    fun theModelTextListShowsTheHomeGradesTexts() {
        TestBackend.signIn("13800000001")
        val list = openFromHome(R.id.model_cl)
        waitUntil { adapter(list)?.data?.isNotEmpty() == true }
        // The model-text list must hold exactly these titles, in this order.
        assertEquals(listOf("我的同桌", "秋天的校园", "小狗找朋友", "我家的绿萝", "春天来了", "热闹的春节"), items(list).map { it.title })
    }

    @Test
    fun materialsAreListedByTypeAndOpenInTheBrowser() {
        TestBackend.signIn("13800000001")
        val list = openFromHome(R.id.writer_material_cl)
        // Waits until any material fragment has rows, then checks the one whose real_key argument
        // is "1".
        waitUntil { list.supportFragmentManager.fragments.any { it is CompositionMaterialSingleFragment && adapter(it.requireView())?.data?.isNotEmpty() == true } }
        val first = list.supportFragmentManager.fragments.first { it is CompositionMaterialSingleFragment && it.requireArguments().getString("real_key") == "1" }
        val materials = adapter(first.requireView())!!.data.map { it as CompositionListBean.Item }
        assertEquals(listOf("描写妈妈的句子", "描写老师的句子"), materials.map { it.title })
        val rv = first.requireView().findViewById<RecyclerView>(R.id.rv_composition)
        layOut(rv)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = nextStarted(list)
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
        // The browser gets the first material's page through the extra_url extra, which names its
        // content_id.
        assertTrue(page.getStringExtra("extra_url")!!.contains("content_id=201"))
    }

    @Test
    fun searchFromHomeShowsTheMatchingTextsAndKeepsTheWord() {
        val list = search("春")
        val titles = items(list).map { it.title }
        assertTrue(titles.toString(), titles.containsAll(listOf("春天来了", "热闹的春节")))
        // The search word is kept in the stored search history as well as being shown.
        assertTrue(AppKvStore.getRecodeUserSearchCompositionWord()!!.contains("春"))
    }

    @Test
    fun theKeyboardsSearchKeySearchesToo() {
        val list = openFromHome(R.id.content_search_ll)
        val box = list.findViewById<EditText>(R.id.et_search)
        box.setText("春")
        // Sends the keyboard's search action straight to the box, as the IME key would, without
        // tapping tv_search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { adapter(list)?.data?.isNotEmpty() == true }
        assertTrue(items(list).map { it.title }.contains("春天来了"))
    }

    @Test
    fun pagingStopsAfterTheLastPage() {
        val list = search("的")
        // "的" matches ten texts, all on the first page.
        assertEquals(10, items(list).size)
        val rv = list.findViewById<RecyclerView>(R.id.rv_composition)
        // 11 is the ten rows plus the load-more footer.
        assertEquals(11, rv.adapter!!.itemCount)
        // Laying out binds the footer, which asks for the next page. Once that brings nothing, the
        // footer goes and the count settles at 10 with no rows added.
        layOut(rv)
        waitUntil { rv.adapter!!.itemCount == 10 }
        assertEquals(10, items(list).size)
        assertEquals(10, rv.adapter!!.itemCount)
    }

    @Test
    fun aSearchWithNoMatchShowsTheEmptyStateAlsoAfterAnEarlierSearch() {
        val list = search("春")
        submit(list, "恐龙")
        // A second search that finds nothing must replace the earlier results with the empty-state
        // text.
        waitUntil { texts(list.window.decorView).contains("没有你要查询的内容，请重新搜索") }
        assertTrue(texts(list.window.decorView).contains("没有你要查询的内容，请重新搜索"))
    }

    @Test
    fun theSearchHistoryKeepsTheLatestFirstAndClears() {
        val first = openFromHome(R.id.content_search_ll)
        // 春, 秋, 春 in turn: the repeat must not be kept twice, and the latest word must come first.
        for (word in listOf("春", "秋", "春")) submit(first, word)
        // Built without an intent, so the new screen shows the history read back from storage.
        val list = Robolectric.buildActivity(CompositionListActivity::class.java).setup().visible().get()
        idle(500)
        assertEquals(listOf("春", "秋"), list.displayedHistory)
        list.findViewById<View>(R.id.delete_search_history_iv).performClick()
        // clear_confirm is the button in the confirm dialog that the delete icon opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.clear_confirm).performClick()
        idle(300)
        assertFalse(list.findViewById<View>(R.id.search_history_cl).isShown)
        submit(list, "夏")
        // After clearing, a new search leaves the stored history as that one word alone.
        assertEquals("夏", AppKvStore.getRecodeUserSearchCompositionWord())
    }

    @Test
    fun aLockedTextAsksANonVipUserToBecomeVipAndAFreeTextOpens() {
        TestBackend.signIn("13800000001")
        val list = search("春")
        tap(list, items(list).first { it.locked })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MessageDialog && dialog.isShowing)
        // A locked text must start nothing, only show the dialog.
        assertEquals(null, org.robolectric.Shadows.shadowOf(list).nextStartedActivity)

        // The dialog is dismissed so the next tap acts on the list and not on the open dialog.
        dialog.dismiss()
        tap(list, items(list).first { !it.locked })
        val page = nextStarted(list)
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
    }

    @Test
    fun theBrowserLoadsAnOpenedTextsPageFromTheWebHost() {
        loadCommonConfig()
        TestBackend.signIn("13800000001")
        val list = search("春天")
        tap(list, items(list).first { it.title == "春天来了" })
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, nextStarted(list)).setup().visible().get()
        idle(500)
        val url = browser.findViewById<ProgressWeb>(R.id.pw_web).url
        // The trailing & after 105 makes sure the id is exactly 105 and not a longer number that
        // starts with it.
        assertTrue(url, url.startsWith("${TestBackend.url}/appweb/compositionPage.html?composition_id=105&"))
        // readText makes a real HTTP request, so the test backend must serve this page with the
        // text's title.
        assertTrue(URL(url).readText().contains("<h1>春天来了</h1>"))
    }

    @Test
    fun aHomeUnitsTextOpensItsPageWithItsText() {
        loadCommonConfig()
        TestBackend.signIn("13800000008") // a new user: the home shows the first grade, 一年级上
        val (main, home) = home()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.composition_material_rlv)
        waitUntil { texts(rv).contains("我爱我家") }
        layOut(rv)
        // Home rows are CompositionNewHomeBean.Item; a row without itemInfo simply does not match.
        val row = (rv.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as CompositionNewHomeBean.Item).itemInfo?.title == "我爱我家" }
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The page's url comes from the extra_url extra of the intent the tap started and is
        // fetched for real.
        val page = URL(nextStarted(main).getStringExtra("extra_url")).readText()
        assertTrue(page, page.contains("<h1>我爱我家</h1>") && page.contains("爸爸会做饭"))
    }

    @Test
    fun theVipTabShowsTheVipCentrePage() {
        val (_, vip) = vipTab()
        val url = web(vip.requireView()).url
        // The tab loads the VIP centre from the custom host with no query string.
        assertEquals("${TestBackend.url}/appweb/vipCenter.html", url)
        assertTrue(URL(url).readText().contains("VIP"))
    }

    @Test
    fun aGuestOnTheVipTabIsSentToLoginByThePage() {
        val (main, vip) = vipTab()
        // No one is signed in here, so the page's login call must start LoginActivity.
        bridge<WebVipPresenter.JsBridge>(vip.requireView()).login()
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun aUsersPaymentFromTheVipTabEndsUnpaidAndThePageIsTold() {
        TestBackend.signIn("13800000001")
        val (_, vip) = vipTab()
        // Called as the page's buy button would call it, with the order JSON and the payment
        // channel.
        bridge<WebVipPresenter.JsBridge>(vip.requireView()).payOrder(vipOrder, "alipay")
        val outcome = payOutcome(web(vip.requireView()))
        assertFalse(outcome.getBoolean("result"))
        // the backend signed the order, so the payment got as far as the Alipay SDK ("-1" is an order never sent)
        assertNotEquals("-1", outcome.getString("statusCode"))
        // An unfinished payment must leave the app's VIP flag unset.
        assertFalse(AppLike.instance.isVip)
    }

    @Test
    fun aPaymentFromTheBrowsersVipPageEndsUnpaidAndThePageIsTold() {
        val browser = vipPageInBrowser()
        // The same order through the browser's bridge must end the same way as on the VIP tab.
        bridge<BrowserPresenter.JsBridge>(browser.window.decorView).payOrder(vipOrder, "alipay")
        val outcome = payOutcome(web(browser.window.decorView))
        assertFalse(outcome.getBoolean("result"))
        assertNotEquals("-1", outcome.getString("statusCode"))
        assertFalse(AppLike.instance.isVip)
    }

    @Test
    fun aPhotoThePageAskedForAfterItsLoginGoesBackToItWithoutAReload() {
        // Camera and storage permission are granted up front, so uploadImage goes straight to the
        // camera.
        shadowOf(AppLike.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)   // the app's image folder is on a phone's storage
        val camera = ComponentName("com.android.camera", "com.android.camera.Camera")
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter and the DEFAULT category
        // lets a capture intent resolve under Robolectric's package manager.
        shadowOf(AppLike.instance.packageManager).apply {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val browser = vipPageInBrowser()
        // The page logs in first. The photo requested afterwards must still come back to this
        // page.
        bridge<BrowserPresenter.JsBridge>(browser.window.decorView).login()
        assertEquals(LoginActivity::class.java.name, nextStarted(browser).component!!.className)
        bridge<BrowserPresenter.JsBridge>(browser.window.decorView).uploadImage()
        // The capture is started for a result, so the intent is taken from the for-result queue.
        val capture = shadowOf(browser).nextStartedActivityForResult.intent
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", photo.scheme)   // a file uri would throw FileUriExposedException on a phone
        // The file behind the content uri is filled with a 64 by 48 RGB JPEG before the result
        // arrives, as the camera would write it.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", providedFile(photo))
        // RESULT_OK comes with null data, so the app has to read the photo from the EXTRA_OUTPUT
        // uri it chose itself.
        shadowOf(browser).receiveResult(capture, Activity.RESULT_OK, null)
        val web = web(browser.window.decorView)
        waitUntil { shadowOf(web).lastLoadedUrl.startsWith("javascript:imageUploadCallBack(") }
        // The photo goes back to the page as a base64 JPEG data url, passed to
        // imageUploadCallBack.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:imageUploadCallBack('data:image/jpeg;base64,"))
        // No reload means the page keeps its state across the login and the camera round trip.
        assertEquals(0, shadowOf(web).reloadInvocations)
    }

    @Test
    fun aLinkThatNoAppHandlesOpensNothingFromEitherPage() {
        val browser = vipPageInBrowser()
        // Both pages ask for a url scheme that no activity handles. The single idle below covers
        // both calls.
        bridge<BrowserPresenter.JsBridge>(browser.window.decorView).openApp("nosuchapp://open")
        val (main, vip) = vipTab()
        bridge<WebVipPresenter.JsBridge>(vip.requireView()).openApp("nosuchapp://open")
        idle(300)
        assertEquals(null, shadowOf(browser).nextStartedActivity)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aGuestWhoOpensATextIsSentToLogin() {
        // No one is signed in here, so even a free text leads to login.
        val list = search("春")
        tap(list, items(list).first { !it.locked })
        assertEquals(LoginActivity::class.java.name, nextStarted(list).component!!.className)
    }
}
