package com.belvatia.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.api.UserService
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.ui.feedback.XXBFeedbackActivity
import com.belvatia.activity.ui.feedback.XXBFeedbackVM
import com.belvatia.activity.ui.message.MessageActivity
import com.belvatia.activity.ui.personal.ChangeNameActivity
import com.belvatia.activity.ui.service.ServiceCenterActivity
import com.belvatia.xxb.composition.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The mine tab's screens for a logged-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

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
        page.getRightTv().performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.belvatia.activity.R.id.tv_right).performClick()
        waitUntil { page.adapter.data.all { it.isRead } }
        val page2 = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitUntil { page2.adapter.data.size == 3 }
        assertTrue(page2.adapter.data.all { it.isRead })
    }

    @Test
    fun aNewNameIsSavedOnTheBackendAndInTheAccount() {
        val page = Robolectric.buildActivity(ChangeNameActivity::class.java,
            android.content.Intent().putExtra("name", AppLike.instance.userName)).setup().get()
        page.findViewById<TextView>(R.id.et_name).text = "小红"
        page.findViewById<View>(R.id.sb_save).performClick()
        waitUntil { page.isFinishing }
        waitUntil { AccountUtils.get().getAccount()?.userName == "小红" }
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
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("如何修改年级？", list.getChildAt(0).findViewById<TextView>(R.id.service_question_title_tv).text.toString())
    }
}
