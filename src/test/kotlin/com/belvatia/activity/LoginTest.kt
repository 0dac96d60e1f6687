/*
 * Drives the phone-and-SMS-code login on Robolectric activities, from a guest's mine tab to a
 * stored account. `phonePage` builds `MainActivity`, opens the mine tab, taps its header and
 * builds `LoginActivity` from the intent that tap started. `askCode` fills in the phone, sets the
 * agreement box and taps next. The tests then build `LoginCodeActivity` from the intent the phone
 * page started and read the sent code from `TestBackend.server`. They check the shared state left
 * in `AppLike.instance` and `AccountUtils`.
 */
package com.belvatia.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.login.verify.LoginCodeActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.xxb.composition.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Phone + SMS-code login, reached by a guest from the mine tab (one-key login is unavailable here). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Runs before each test, so every test starts against `TestBackend` with the launch privacy
     * alert already marked as shown.
     */
    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /** A guest on the main screen taps the mine tab's header and gets the phone page. */
    private fun phonePage(): LoginActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The third bottom-bar child is tapped as the mine tab; its `clUser` header is what the
        // guest taps next.
        main.findViewById<BottomBar>(R.id.bottombar).getChildAt(2).performClick()
        idle(500)
        main.findViewById<View>(R.id.clUser).performClick()
        val intent = nextStarted(main)
        // The started intent must target `LoginActivity`; the page is then built from that same
        // intent, so it sees any extras the header tap put.
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun askCode(page: LoginActivity, phone: String, agree: Boolean) {
        page.findViewById<EditText>(R.id.et_phone).setText(phone)
        val agreement = page.findViewById<android.widget.CheckBox>(R.id.login_privacy_check_iv)
        // The box is clicked only when its state differs from `agree`, so it ends up as asked
        // whatever its initial state; an unconditional click would invert it.
        if (agreement.isChecked != agree) agreement.performClick()
        page.findViewById<View>(R.id.sb_next).performClick()
        idle(1000)
    }

    @Test
    fun aGuestLogsInWithTheSmsCodeAndTheAccountIsKept() {
        val phone = "13800000001"
        val page = phonePage()
        askCode(page, phone, agree = true)
        // The code is read from the server's record for this phone; null here means no code was
        // sent, which the next assert reports.
        val code = TestBackend.server.lastSmsCode(phone)
        assertNotNull(code)
        // The code page is built from the intent the phone page started, so it gets whatever that
        // page handed over.
        val codePage = Robolectric.buildActivity(LoginCodeActivity::class.java, nextStarted(page)).setup().get()
        codePage.findViewById<EditText>(R.id.nv_code).setText(code)
        // Nothing is tapped after the code is entered, so the login is triggered by the text
        // alone; this polls up to 50 times, 200 ms apart (about 10 s), until an account is stored.
        for (i in 0 until 50) {
            if (AccountUtils.get().getAccount() != null) break
            idle(200)
        }
        assertFalse(AppLike.instance.isVisitor)
        assertEquals(phone, AppLike.instance.phone)
        // what a new start reads back (AppLike.loadAccountState)
        val account = AccountUtils.get().getAccount()!!
        assertEquals(phone, account.phone)
        assertEquals(AppLike.instance.loginToken, account.loginToken)
    }

    @Test
    fun aWrongCodeShowsTheBackendsMessageAndStays() {
        val phone = "13800000002"
        val page = phonePage()
        askCode(page, phone, agree = true)
        val codePage = Robolectric.buildActivity(LoginCodeActivity::class.java, nextStarted(page)).setup().get()
        // The wrong code can never equal the sent one: "0000" unless that was sent, in which case
        // "1111".
        val wrong = if (TestBackend.server.lastSmsCode(phone) == "0000") "1111" else "0000"
        codePage.findViewById<EditText>(R.id.nv_code).setText(wrong)
        idle(2000)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // A rejected code keeps the code page open and leaves the user a visitor.
        assertFalse(codePage.isFinishing)
        assertTrue(AppLike.instance.isVisitor)
    }

    @Test
    fun aMalformedPhoneOrAnUntickedAgreementSendsNoCode() {
        val page = phonePage()
        // Ten digits starting with 2 leave the next button disabled.
        page.findViewById<EditText>(R.id.et_phone).setText("2380000000")
        assertFalse(page.findViewById<View>(R.id.sb_next).isEnabled)

        // With a well-formed phone but the agreement unticked, only the `toast_iv` hint shows: no
        // code is recorded and no activity is started.
        askCode(page, "13800000003", agree = false)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.toast_iv).visibility)
        assertNull(TestBackend.server.lastSmsCode("13800000003"))
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun theVoiceLinkAsksForACodeByCall() {
        val page = phonePage()
        askCode(page, "13800000004", agree = true)
        val codePage = Robolectric.buildActivity(LoginCodeActivity::class.java, nextStarted(page)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)) // the link shows once the countdown ends
        val call = codePage.findViewById<View>(R.id.tv_call)
        assertEquals(View.VISIBLE, call.visibility)
        call.performClick()
        // Waits until the toast text matches, so the assert below only restates what the wait
        // reached.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请注意接听验证码电话" }
        assertEquals("请注意接听验证码电话", ShadowToast.getTextOfLatestToast())
    }
}
