package com.belvatia.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.home.HomeFragment
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.composition.list.CompositionListActivity
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The composition tab: search from home, the results, the history kept, and the VIP lock on locked texts. */
@RunWith(RobolectricTestRunner::class)
class CompositionTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /** From the home tab's search box to the results for [word]. */
    private fun search(word: String): CompositionListActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(500)
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        home.requireView().findViewById<View>(R.id.content_search_ll).performClick()
        val intent = nextStarted(main)
        assertEquals(CompositionListActivity::class.java.name, intent.component!!.className)
        val list = Robolectric.buildActivity(CompositionListActivity::class.java, intent).setup().visible().get()
        idle(500)
        list.findViewById<EditText>(R.id.et_search).setText(word)
        list.findViewById<View>(R.id.tv_search).performClick()
        waitUntil { adapter(list)?.data?.isNotEmpty() == true }
        return list
    }

    private fun adapter(list: CompositionListActivity) =
        list.findViewById<RecyclerView>(R.id.rv_composition).adapter as? BaseQuickAdapter<*, *>

    private fun items(list: CompositionListActivity) = adapter(list)!!.data.map { it as CompositionListBean.Item }

    private fun tap(list: CompositionListActivity, item: CompositionListBean.Item) {
        val rv = list.findViewById<RecyclerView>(R.id.rv_composition)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(items(list).indexOf(item))!!.itemView.performClick()
        idle(300)
    }

    @Test
    fun searchFromHomeShowsTheMatchingTextsAndKeepsTheWord() {
        val list = search("春")
        val titles = items(list).map { it.title }
        assertTrue(titles.toString(), titles.containsAll(listOf("春天来了", "热闹的春节")))
        assertTrue(AppKvStore.getRecodeUserSearchCompositionWord()!!.contains("春"))
    }

    @Test
    fun aLockedTextAsksANonVipUserToBecomeVipAndAFreeTextOpens() {
        TestBackend.signIn("13800000001")
        val list = search("春")
        tap(list, items(list).first { it.locked })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MessageDialog && dialog.isShowing)
        assertEquals(null, org.robolectric.Shadows.shadowOf(list).nextStartedActivity)

        dialog.dismiss()
        tap(list, items(list).first { !it.locked })
        val page = nextStarted(list)
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
    }

    @Test
    fun aGuestWhoOpensATextIsSentToLogin() {
        val list = search("春")
        tap(list, items(list).first { !it.locked })
        assertEquals(LoginActivity::class.java.name, nextStarted(list).component!!.className)
    }
}
