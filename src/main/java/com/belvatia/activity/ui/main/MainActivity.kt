/*
 * Hosts the main screen with three bottom tabs. onCreate styles the status bar, loads the view
 * model, builds the bar and picks the first tab by package name. It then marks app init as done
 * and registers with EventBus; onDestroy clears that flag and unregisters. Each tab click goes
 * through switchFragment, which creates a tab's fragment on first use and then adds or shows/hides
 * it in transactions committed allowing state loss. Back needs two presses within two seconds to
 * exit. EventBus handlers refresh login or VIP state after payment or login, and republish Alipay
 * signing results as a sticky PayNotifyBean.
 */
package com.belvatia.activity.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.notify.PaySuccessNotify
import com.belvatia.activity.extensions.defaultUiObserve
import com.belvatia.activity.eye.EyeProtectionHelper
import com.belvatia.activity.home.HomeFragment
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.pay.AlipaySignNotifyBean
import com.belvatia.activity.pay.PayNotifyBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.main.mine.MineFragment
import com.belvatia.activity.ui.main.web.WebVipFragment
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.activity.widget.bottombar.BottomBarItem
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainActivity : BaseActivity() {

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(context, MainActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
    private lateinit var viewModel: MainViewModel

    private var homeFragment: BaseFragment? = null

    private var vipFragment: BaseFragment? = null

    private var mineFragment: BaseFragment? = null

    /**
     * Holds the time of the last back press that only showed the exit toast; 0 means no such press
     * yet.
     */
    private var lastBackPressTime = 0L

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    override fun provideLayout(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true,0.2f)
            init()
        }
        initViewModel(savedInstanceState)
        GradeManager.removeSeventhGrade()
        XXBImageLoader.instance.displayLocalGif(this, R.drawable.ic_main_bottom_floating, main_floating)
        // The tabs are added in the order composition, VIP, mine, which matches positions 0, 1 and
        // 2 in getFragment.
        BottomBarItem(R.drawable.ic_main_tab_composition, R.string.main_tab_composition, R.color.main_bottom_tab_text_selector).let { compositionTab ->
            BottomBarItem(R.drawable.ic_main_tab_vip, R.string.main_tab_vip, R.color.main_bottom_tab_text_selector).let { vipTab ->
                BottomBarItem(R.drawable.ic_main_tab_mine, R.string.main_tab_mine, R.color.main_bottom_tab_text_selector).let { mineTab ->
                    bottombar.setResource(compositionTab, vipTab, mineTab)
                }
            }
        }

        bottombar.setOnTabClickListener(object : BottomBar.OnTabClickListener{
            // Always lets the bar change its selection. force is false, so tapping the tab that is
            // already current does not touch the fragments.
            override fun shouldSelectTab(position: Int, currentPosition: Int): Boolean {
                switchFragment(currentPosition, position, false)
                return true
            }
        })
        // Chooses the starting tab by package name: the math package opens the VIP tab (1), the
        // english package opens the mine tab (2), and any other package opens composition (0).
        when(AppLike.instance.packageName) {
            "com.belvatia.xxb.math" -> {
                bottombar.selectTab(1)
            }
            "com.belvatia.xxb.english" -> {
                bottombar.selectTab(2)
            }
            else -> {
                bottombar.selectTab(0)
            }
        }
        // Stays true while this activity is alive. onDestroy sets it to false and onNewIntent sets
        // it to true again.
        AppLike.instance.isInitDone = true
        EventBus.getDefault().register(this)

        AppActivityManager.instance.finishOthersDelayed(MainActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
        // A null channel is reported as the fixed label "xxbspeed-release".
        val jsonObject = JSONObject().apply {
            val channel = AppLike.instance.channel
            if (channel == null) {
                put("package_channel", "xxbspeed-release")
            } else {
                put("package_channel", channel)
            }
        }
        SensorsTracker.track("a_speed_view_home_page", jsonObject)
        viewModel.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLike.instance.isInitDone = false
        EventBus.getDefault().unregister(this)
    }

    private fun initViewModel(savedInstanceState: Bundle?) {
        // The factory receives this activity, and defaultUiObserve binds the view model's state
        // before the first loads are requested.
        viewModel = ViewModelProvider(this, MainViewModelFactory(this)).get(MainViewModel::class.java)
        defaultUiObserve(viewModel.state)
        viewModel.refreshUserDetail()
        viewModel.loadChooseGradeInfo()
    }

    private fun getFragment(position: Int): BaseFragment? {
        return when(position){
            0 -> {
                // Each tab fragment is created once and kept in its field, so returning to a tab
                // reuses the same instance. Any position other than 0 to 2 returns null, and
                // switchFragment then changes nothing.
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                }
                homeFragment
            }
            1 -> {
                if (vipFragment == null) {
                    // The VIP page URL is read only when this fragment is first created.
                    vipFragment = WebVipFragment.newInstance(WebUrls.vipCenterUrl())
                }
                vipFragment
            }
            2 -> {
                if (mineFragment == null) {
                    mineFragment = MineFragment()
                }
                mineFragment
            }
            else -> null
        }
    }

    private fun switchFragment(currentPosition: Int, position: Int, force: Boolean) {
        // Returns early only when force is false and the position is unchanged. Every caller shown
        // passes false.
        if (!force && currentPosition == position) {
            return
        }

        // Any exception raised while resolving fragments or committing transactions is caught here
        // and dropped.
        try {
            val currentFragment = getFragment(currentPosition)
            val fragment = getFragment(position)
            fragment?.let {
                // A fragment that is not yet added is first removed in its own transaction. It is
                // then added to the container, tagged with its simple class name, shown, and the
                // previous tab is hidden.
                if (!fragment.isAdded) {
                    supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                    supportFragmentManager.beginTransaction().apply {
                        add(com.google.android.material.R.id.container, fragment, fragment.javaClass.simpleName)
                        show(fragment)
                        currentFragment?.let { fragment ->
                            hide(fragment)
                        }
                    }.commitAllowingStateLoss()
                } else {
                    // A fragment that is already added is only shown, and the current tab is
                    // hidden, all in one transaction.
                    supportFragmentManager.beginTransaction().run {
                        currentFragment?.let { fragment ->
                            hide(fragment)
                        }
                        show(fragment)
                    }.commitAllowingStateLoss()

                }
            }

        } catch (e: Exception) {

        }
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // For example, a press at 10000 ms sets lastBackPressTime. A second press at 11500 (a gap
        // of 1500) exits. A press at 12500 (a gap of 2500) toasts again and restarts the window. A
        // gap of exactly 2000 also exits.
        if (lastBackPressTime == 0L || currentTime - lastBackPressTime > 2000) {
            val jsonObject = JSONObject().apply {
                put("type", "点击返回键")
            }
            SensorsTracker.track("a_event_main_page_back", jsonObject)
            toast("再次点击退出${AppLike.instance.appLabel}")
            lastBackPressTime = currentTime
        } else {
            val jsonObject = JSONObject().apply {
                put("type", "点击返回键")
            }
            SensorsTracker.track("a_event_main_page_double_back", jsonObject)
            // Eye protection is stopped before the default back handling closes the screen.
            EyeProtectionHelper.instance.stopEyeProtection(applicationContext)
            super.onBackPressed()
        }
    }

    /**
     * Both handlers are named onPaySuccess; EventBus tells them apart by parameter type,
     * PaySuccessNotify here and AlipaySignNotifyBean below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(notify: PaySuccessNotify) {
        viewModel.refreshLoginStatus()
    }

    /**
     * As a sticky subscriber, this handler also receives the last LoginNotifyBean posted before
     * registration. Only status 1 has an effect, which is refreshing VIP data.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(loginNotify: LoginNotifyBean) {
        when(loginNotify.status) {
            1 -> {
                UserRepository.instance.refreshVip(this)
                if (!AppLike.instance.isVisitor) {

                }
            }
            2 -> {
                if (!AppLike.instance.isVisitor) {
                    return
                }
            }
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(notify: AlipaySignNotifyBean) {
        postAlipaySignResult(notify)
    }

    /**
     * Success means the status code equals the string "10000". TextUtils.equals accepts null, so a
     * null code gives success false and is passed on as an empty string. The bean is sticky, so
     * subscribers that register later still receive it.
     */
    private fun postAlipaySignResult(notify: AlipaySignNotifyBean) {
        notify.statusCode.let {
            val success = TextUtils.equals(it, "10000")
            EventBus.getDefault().postSticky(PayNotifyBean("alipay_free_sign", success, it ?: "", null))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Restores the init flag when the running activity is brought back with a new intent.
        AppLike.instance.isInitDone = true
    }
}
